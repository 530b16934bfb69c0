/*
 * Holds static lookup tables for an Ethiopian calendar: English and Amharic names for the 13
 * months and 7 weekdays, fixed-date holidays, day offsets for movable feasts, and localized titles
 * and descriptions for holidays and fasts. All tables are filled once during class initialization,
 * first by the fixedHolidays field initializer and then by the static block. A movable feast is
 * resolved in two steps: its camelCase key maps through movableFeastKeys to an upper-case code,
 * and that code maps through movableOffsets to a day count from the Fast of Nineveh. Holiday text
 * is stored in holidayDetails under camelCase keys, while fast text is stored in fastDetails under
 * upper-case codes. The class is abstract and has no instance state, so it is used only through
 * its static fields.
 */
package app.calendar;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EthiopianCalendar {
    /**
     * Thirteen names, with Meskerem at index 0 and Pagume at index 12. FixedHoliday months count
     * from 1 (enkutatash is month 1, day 1), so month m reads index m - 1.
     */
    public static final String[] monthNamesEnglish = {
            "Meskerem", "Tikimt", "Hidar", "Tahsas", "Tir", "Yekatit",
            "Megabit", "Miazia", "Ginbot", "Sene", "Hamle", "Nehase", "Pagume"
    };

    /**
     * Same order and length as monthNamesEnglish, so one index gives the matching name in both
     * languages.
     */
    public static final String[] monthNamesAmharic = {
            "መስከረም", "ጥቅምት", "ህዳር", "ታህሳስ", "ጥር", "የካቲት",
            "መጋቢት", "ሚያዝያ", "ግንቦት", "ሰኔ", "ሀምሌ", "ነሐሴ", "ጳጉሜ"
    };

    /**
     * Seven names, with Sunday at index 0 and Saturday at index 6.
     */
    public static final String[] weekdayNamesEnglish = {
            "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };

    /**
     * Parallel to weekdayNamesEnglish: the same index gives the same day in both arrays, starting
     * with Sunday at 0.
     */
    public static final String[] weekdayNamesAmharic = {
            "እሑድ", "ሰኞ", "ማክሰኞ", "ረቡዕ", "ሐሙስ", "ዓርብ", "ቅዳሜ"
    };

    /**
     * Created at its declaration, which runs before the static block below, so the puts there find
     * it non-null. The other maps are blank finals assigned inside that block.
     */
    public static final Map<String, FixedHoliday> fixedHolidays = new HashMap<>();
    /**
     * Maps a movable holiday's camelCase key to the upper-case code under which movableOffsets
     * stores its day offset. The code does not always echo the key; "fasika" maps to "TINSAYE".
     */
    public static final Map<String, String> movableFeastKeys;
    /**
     * Category tags for the movable and Muslim holidays, keyed the same way as holidayDetails.
     * Fixed holidays carry their tags inside FixedHoliday, so none of them appear here.
     */
    public static final Map<String, List<HolidayKind>> holidayKinds;
    /**
     * Keyed by upper-case code, not by holiday key, so a lookup from a holiday key must go through
     * movableFeastKeys first.
     */
    public static final Map<String, Integer> movableOffsets;
    /**
     * Keyed by the English weekday name as spelled in weekdayNamesEnglish. The values are not a 0
     * to 6 index into those arrays: Sunday maps to 7 and Saturday to 8.
     */
    public static final Map<String, Integer> weekdayNumbers;
    /**
     * Title and description for each holiday key. Every key in fixedHolidays and in holidayKinds
     * has an entry here, 23 in all.
     */
    public static final Map<String, HolidayDetails> holidayDetails;
    /**
     * Title, description and tags for each fast, keyed by upper-case code like movableOffsets.
     * Three of its codes, TSOME_NEBIYAT, FILSETA and RAMADAN, have no offset in movableOffsets.
     */
    public static final Map<String, FastDetails> fastDetails;

    /**
     * A holiday that falls on the same Ethiopian month and day every year. The month is 1-based
     * and the day is the day within that month.
     */
    public static class FixedHoliday {
        public final int month;
        public final int day;
        public final List<HolidayKind> kinds;

        /**
         * Stores the given kinds list itself, not a copy. With the Arrays.asList lists used below,
         * set works on the list, but add and remove throw UnsupportedOperationException.
         */
        public FixedHoliday(int month, int day, List<HolidayKind> kinds) {
            this.month = month;
            this.day = day;
            this.kinds = kinds;
        }
    }

    static {
        // HashMap keeps one value per key, so each put needs a distinct key; a repeated key would
        // silently replace the earlier holiday.
        fixedHolidays.put("enkutatash", new FixedHoliday(1, 1, Arrays.asList(HolidayKind.PUBLIC, HolidayKind.CULTURAL)));
        fixedHolidays.put("meskel", new FixedHoliday(1, 17, Arrays.asList(HolidayKind.PUBLIC, HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN)));
        fixedHolidays.put("beherbehereseb", new FixedHoliday(3, 29, Arrays.asList(HolidayKind.PUBLIC, HolidayKind.STATE)));
        fixedHolidays.put("gena", new FixedHoliday(4, 29, Arrays.asList(HolidayKind.PUBLIC, HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN)));
        fixedHolidays.put("timket", new FixedHoliday(5, 11, Arrays.asList(HolidayKind.PUBLIC, HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN)));
        fixedHolidays.put("martyrsDay", new FixedHoliday(6, 12, Arrays.asList(HolidayKind.PUBLIC, HolidayKind.STATE)));
        fixedHolidays.put("adwa", new FixedHoliday(6, 23, Arrays.asList(HolidayKind.PUBLIC, HolidayKind.STATE)));
        fixedHolidays.put("labour", new FixedHoliday(8, 23, Arrays.asList(HolidayKind.PUBLIC, HolidayKind.STATE)));
        fixedHolidays.put("patriots", new FixedHoliday(8, 27, Arrays.asList(HolidayKind.PUBLIC, HolidayKind.STATE)));

        // A static final field without an initializer must be assigned exactly once before the
        // static block finishes. Reading it earlier, or assigning it twice, would not compile.
        movableFeastKeys = new HashMap<>();
        movableFeastKeys.put("nineveh", "NINEVEH");
        movableFeastKeys.put("abiyTsome", "ABIY_TSOME");
        movableFeastKeys.put("debreZeit", "DEBRE_ZEIT");
        movableFeastKeys.put("hosanna", "HOSANNA");
        movableFeastKeys.put("siklet", "SIKLET");
        // Easter is stored under key "fasika" but code "TINSAYE", so its offset lookup gives 69
        // days after NINEVEH.
        movableFeastKeys.put("fasika", "TINSAYE");
        movableFeastKeys.put("rikbeKahnat", "RIKBE_KAHNAT");
        movableFeastKeys.put("erget", "ERGET");
        movableFeastKeys.put("paraclete", "PARACLETE");
        movableFeastKeys.put("tsomeHawaryat", "TSOME_HAWARYAT");
        // The key is spelled tsomeDihnet, but it maps to TSOME_DIHENET, the same spelling
        // fastDetails uses. That shared code links the offset to the fast text.
        movableFeastKeys.put("tsomeDihnet", "TSOME_DIHENET");

        holidayKinds = new HashMap<>();
        holidayKinds.put("nineveh", Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        holidayKinds.put("abiyTsome", Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        holidayKinds.put("debreZeit", Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        holidayKinds.put("hosanna", Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        holidayKinds.put("siklet", Arrays.asList(HolidayKind.PUBLIC, HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        holidayKinds.put("fasika", Arrays.asList(HolidayKind.PUBLIC, HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        holidayKinds.put("rikbeKahnat", Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        holidayKinds.put("erget", Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        holidayKinds.put("paraclete", Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        holidayKinds.put("tsomeHawaryat", Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        holidayKinds.put("tsomeDihnet", Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN));
        // The three Muslim holidays have kinds and details but no movableFeastKeys entry, so no
        // offset can be found for them in this class.
        holidayKinds.put("eidFitr", Arrays.asList(HolidayKind.PUBLIC, HolidayKind.RELIGIOUS, HolidayKind.MUSLIM));
        holidayKinds.put("eidAdha", Arrays.asList(HolidayKind.PUBLIC, HolidayKind.RELIGIOUS, HolidayKind.MUSLIM));
        holidayKinds.put("moulid", Arrays.asList(HolidayKind.PUBLIC, HolidayKind.RELIGIOUS, HolidayKind.MUSLIM));

        // Day offsets of the movable feasts, counted from the Fast of Nineveh
        movableOffsets = new HashMap<>();
        // NINEVEH has offset 0, the base the other values count from. For example, ABIY_TSOME at
        // 14 falls two weeks after it, and DEBRE_ZEIT at 41 falls 27 days after ABIY_TSOME.
        movableOffsets.put("NINEVEH", 0);
        movableOffsets.put("ABIY_TSOME", 14);
        movableOffsets.put("DEBRE_ZEIT", 41);
        movableOffsets.put("HOSANNA", 62);
        movableOffsets.put("SIKLET", 67);
        // Nearby offsets can be read against Easter: HOSANNA at 62 is 7 days before it, and SIKLET
        // at 67 is 2 days before.
        movableOffsets.put("TINSAYE", 69);
        // Counted from TINSAYE at 69: RIKBE_KAHNAT is 93 - 69 = 24 days later, ERGET 108 - 69 =
        // 39, and PARACLETE 118 - 69 = 49.
        movableOffsets.put("RIKBE_KAHNAT", 93);
        movableOffsets.put("ERGET", 108);
        movableOffsets.put("PARACLETE", 118);
        // TSOME_HAWARYAT at 119 is the day after PARACLETE at 118, and TSOME_DIHENET at 121 is two
        // days after that.
        movableOffsets.put("TSOME_HAWARYAT", 119);
        movableOffsets.put("TSOME_DIHENET", 121);

        // Values run from 6 for Monday down to 2 for Friday, then jump to 7 for Sunday and 8 for
        // Saturday. No two days share a value.
        weekdayNumbers = new HashMap<>();
        weekdayNumbers.put("Sunday", 7);
        weekdayNumbers.put("Monday", 6);
        weekdayNumbers.put("Tuesday", 5);
        weekdayNumbers.put("Wednesday", 4);
        weekdayNumbers.put("Thursday", 3);
        weekdayNumbers.put("Friday", 2);
        weekdayNumbers.put("Saturday", 8);

        // Each value pairs a LocalizedText title with a LocalizedText description. Both are built
        // from alternating language-name and text arguments, with "amharic" first and then
        // "english".
        holidayDetails = new HashMap<>();
        holidayDetails.put("enkutatash", new HolidayDetails(LocalizedText.of("amharic", "\u12a5\u1295\u1241\u1323\u1323\u123d", "english", "Ethiopian New Year (Enkutatash)"), LocalizedText.of("amharic", "\u12e8\u12a2\u1275\u12ee\u1335\u12eb \u12a0\u12f2\u1235 \u12d3\u1218\u1275 \u1218\u1300\u1218\u122a\u12eb\u1364 \u12e8\u12dd\u1293\u1265 \u12c8\u1245\u1275 \u121b\u1265\u1243\u1271\u1295 \u12a5\u1293 \u12f3\u130d\u121d \u1218\u1273\u12f0\u1235\u1295 \u12eb\u1218\u1208\u12ad\u1273\u120d\u1362", "english", "Marks the start of the Ethiopian year; symbolizes renewal and the end of the rainy season.")));
        holidayDetails.put("meskel", new HolidayDetails(LocalizedText.of("amharic", "መስቀል", "english", "Finding of the True Cross (Meskel)"), LocalizedText.of("amharic", "\u12604\u129b\u12cd \u1218\u1276 \u12ad\u134d\u1208 \u12d8\u1218\u1295 \u1260\u1295\u130d\u1225\u1275 \u12a5\u120c\u1292 \u12a0\u121b\u12ab\u129d\u1290\u1275 \u12e8\u130c\u1273\u127d\u1295 \u1218\u1235\u1240\u120d \u1218\u1308\u1298\u1271\u1295 \u12eb\u12a8\u1265\u122b\u120d\u1362", "english", "Commemorates the discovery of the True Cross by Empress Helena in the 4th century.")));
        holidayDetails.put("beherbehereseb", new HolidayDetails(LocalizedText.of("amharic", "የብሔር ብሔረሰቦች ቀን", "english", "Nations, Nationalities, and Peoples' Day"), LocalizedText.of("amharic", "\u12e8\u12a2\u1275\u12ee\u1335\u12eb \u1265\u1214\u122d \u1265\u1214\u1228\u1230\u1266\u127d\u1295 \u120d\u12e9\u1290\u1275 \u12e8\u121a\u12eb\u12a8\u1265\u122d\u1363 \u12a5\u12a9\u120d \u1218\u1265\u1273\u1278\u12cd\u1295 \u12e8\u121a\u12eb\u1228\u130b\u130d\u1325 \u12a5\u1293 \u1260\u1263\u1205\u120d\u1293 \u124b\u1295\u124b \u12a0\u1295\u12f5\u1290\u1275\u1295 \u12e8\u121a\u12eb\u1320\u1293\u12ad\u122d \u1260\u12d3\u120d \u1290\u12cd\u1362", "english", "Acknowledges and celebrates the diversity of Ethiopia's ethnic groups, affirming their equal rights and fostering unity.")));
        holidayDetails.put("gena", new HolidayDetails(LocalizedText.of("amharic", "ገና", "english", "Ethiopian Christmas (Genna)"), LocalizedText.of("amharic", "የኢየሱስ ክርስቶስን ልደት የሚያከብር የኢትዮጵያ ኦርቶዶክስ ተዋሕዶ ቤተ ክርስቲያን በዓል።", "english", "Ethiopian Orthodox Christmas celebrating the birth of Jesus Christ.")));
        holidayDetails.put("timket", new HolidayDetails(LocalizedText.of("amharic", "ጥምቀት", "english", "Ethiopian Epiphany (Timket)"), LocalizedText.of("amharic", "የኢየሱስ ክርስቶስን በዮርዳኖስ ወንዝ መጠመቁን ያከብራል።", "english", "Commemorates the baptism of Jesus in the Jordan River.")));
        holidayDetails.put("martyrsDay", new HolidayDetails(LocalizedText.of("amharic", "የሰማዕታት ቀን", "english", "Martyrs' Day"), LocalizedText.of("amharic", "\u1208\u12a2\u1275\u12ee\u1335\u12eb \u1290\u1343\u1290\u1275\u1293 \u12ad\u1265\u122d \u1215\u12ed\u12c8\u1273\u1278\u12cd\u1295 \u12e8\u1220\u12c9 \u1230\u121b\u12d5\u1273\u1275\u1295 \u12eb\u1235\u1263\u120d\u1362", "english", "Honors those who sacrificed their lives for Ethiopia's freedom and independence.")));
        holidayDetails.put("adwa", new HolidayDetails(LocalizedText.of("amharic", "\u12e8\u12a0\u12f5\u12cb \u12f5\u120d \u1260\u12d3\u120d", "english", "Victory of Adwa"), LocalizedText.of("amharic", "\u12601896 \u12d3.\u121d. \u12a2\u1275\u12ee\u1335\u12eb \u1260\u1323\u120a\u12eb\u1295 \u1245\u129d \u1308\u12e5\u12ce\u127d \u120b\u12ed \u12e8\u1270\u1240\u12f3\u1300\u127d\u12cd\u1295 \u12f5\u120d \u12eb\u12a8\u1265\u122b\u120d\u1362", "english", "Celebrates Ethiopia's victory over Italian colonizers in 1896.")));
        holidayDetails.put("labour", new HolidayDetails(LocalizedText.of("amharic", "የሰራተኞች ቀን", "english", "International Labour Day"), LocalizedText.of("amharic", "ዓለም አቀፍ የሠራተኞችና የሥራ መብቶች ቀን ነው።", "english", "A global celebration of workers and labor rights.")));
        holidayDetails.put("patriots", new HolidayDetails(LocalizedText.of("amharic", "የአርበኞች ቀን", "english", "Patriots' Victory Day"), LocalizedText.of("amharic", "\u12e8\u1323\u120a\u12eb\u1295 \u12c8\u1228\u122b\u1295 \u12e8\u1270\u124b\u124b\u1219 \u12a2\u1275\u12ee\u1335\u12eb\u12cd\u12eb\u1295 \u12a0\u122d\u1260\u129e\u127d\u1295 \u12f5\u120d \u12eb\u1235\u1263\u120d\u1362", "english", "Honors Ethiopian resistance fighters who defeated Italian occupation.")));
        holidayDetails.put("nineveh", new HolidayDetails(LocalizedText.of("amharic", "ጾመ ነነዌ", "english", "Fast of Nineveh"), LocalizedText.of("amharic", "\u12e8\u1290\u1290\u12cc \u1230\u12ce\u127d \u1295\u1235\u1210 \u1218\u130d\u1263\u1273\u1278\u12cd\u1295 \u12e8\u121a\u12eb\u1235\u1273\u12cd\u1235 \u12e8\u1226\u1235\u1275 \u1240\u1295 \u133e\u121d \u1290\u12cd\u1362", "english", "A three-day fast commemorating the repentance of the people of Nineveh.")));
        holidayDetails.put("abiyTsome", new HolidayDetails(LocalizedText.of("amharic", "ዐቢይ ጾም", "english", "Great Lent"), LocalizedText.of("amharic", "\u12a8\u134b\u1232\u12ab \u1260\u134a\u1275 \u12e8\u121a\u133e\u121d \u12e855 \u1240\u1293\u1275 \u12e8\u133e\u121d \u12c8\u1245\u1275 \u1290\u12cd\u1362", "english", "The Great Lent, a 55-day fasting period before Easter.")));
        holidayDetails.put("debreZeit", new HolidayDetails(LocalizedText.of("amharic", "ደብረ ዘይት", "english", "Mid-Lent Sunday"), LocalizedText.of("amharic", "\u12a2\u12e8\u1231\u1235 \u1260\u12f0\u1265\u1228 \u12d8\u12ed\u1275 \u1270\u122b\u122b \u12eb\u1235\u1270\u121b\u1228\u12cd\u1295 \u1275\u121d\u1205\u122d\u1275 \u12e8\u121a\u12eb\u1235\u1273\u12cd\u1235 \u12e8\u12d0\u1262\u12ed \u133e\u121d \u12a0\u130b\u121b\u123d \u12a5\u1211\u12f5\u1362", "english", "Mid-Lent Sunday, commemorating Jesus's sermon on the Mount of Olives.")));
        holidayDetails.put("hosanna", new HolidayDetails(LocalizedText.of("amharic", "ሆሳዕና", "english", "Palm Sunday"), LocalizedText.of("amharic", "\u12a2\u12e8\u1231\u1235 \u1260\u12ad\u1265\u122d \u12c8\u12f0 \u12a2\u12e8\u1229\u1233\u120c\u121d \u1218\u130d\u1263\u1271\u1295 \u12e8\u121a\u12eb\u1235\u1273\u12cd\u1235 \u1260\u12d3\u120d\u1362", "english", "Palm Sunday, commemorating Jesus's triumphal entry into Jerusalem.")));
        holidayDetails.put("siklet", new HolidayDetails(LocalizedText.of("amharic", "ስቅለት", "english", "Good Friday"), LocalizedText.of("amharic", "\u12e8\u12a2\u12e8\u1231\u1235 \u12ad\u122d\u1235\u1276\u1235\u1295 \u1235\u1245\u1208\u1275 \u12e8\u121a\u12eb\u1235\u1273\u12cd\u1235 \u1290\u12cd\u1362", "english", "Marks the crucifixion of Jesus Christ.")));
        holidayDetails.put("fasika", new HolidayDetails(LocalizedText.of("amharic", "ፋሲካ", "english", "Ethiopian Easter"), LocalizedText.of("amharic", "የኢየሱስ ክርስቶስን ከሙታን መነሣት ያከብራል። በኢትዮጵያ ውስጥ ካሉ ክርስቲያናዊ በዓላት አንዱና ዋነኛው ነው።", "english", "Celebrates the resurrection of Jesus Christ. One of the most important Christian holidays in Ethiopia.")));
        holidayDetails.put("rikbeKahnat", new HolidayDetails(LocalizedText.of("amharic", "ርክበ ካህናት", "english", "Meeting of the Priests"), LocalizedText.of("amharic", "ከፋሲካ 24 ቀናት በኋላ የሚከበር የካህናት መሰባሰብ በዓል ነው።", "english", "The Meeting of the Priests, 24 days after Easter.")));
        holidayDetails.put("erget", new HolidayDetails(LocalizedText.of("amharic", "ዕርገት", "english", "Ascension"), LocalizedText.of("amharic", "ከፋሲካ 40 ቀናት በኋላ ኢየሱስ ወደ ሰማይ ማረጉን ያከብራል።", "english", "The Ascension of Jesus into heaven, 40 days after Easter.")));
        holidayDetails.put("paraclete", new HolidayDetails(LocalizedText.of("amharic", "\u1330\u122b\u1245\u120a\u1326\u1235", "english", "Pentecost"), LocalizedText.of("amharic", "\u1218\u1295\u1348\u1235 \u1245\u12f1\u1235 \u1260\u1210\u12cb\u122d\u12eb\u1275 \u120b\u12ed \u1218\u12cd\u1228\u12f1\u1295 \u12e8\u121a\u12eb\u12a8\u1265\u122d \u1260\u12d3\u120d\u1363 \u12a8\u134b\u1232\u12ab 50 \u1240\u1293\u1275 \u1260\u128b\u120b\u1362", "english", "Pentecost, celebrating the descent of the Holy Spirit upon the Apostles, 50 days after Easter.")));
        holidayDetails.put("tsomeHawaryat", new HolidayDetails(LocalizedText.of("amharic", "ጾመ ሐዋርያት", "english", "Apostles' Fast"), LocalizedText.of("amharic", "\u12a8\u1330\u122b\u1245\u120a\u1326\u1235 \u121b\u130d\u1235\u1275 \u12e8\u121a\u1300\u121d\u122d \u12e8\u1210\u12cb\u122d\u12eb\u1275 \u133e\u121d \u1290\u12cd\u1362", "english", "The Fast of the Apostles, which begins the day after Pentecost.")));
        holidayDetails.put("tsomeDihnet", new HolidayDetails(LocalizedText.of("amharic", "ጾመ ድኅነት", "english", "Fast of Salvation"), LocalizedText.of("amharic", "በየሳምንቱ ረቡዕ እና ዓርብ የሚጾም የድኅነት ጾም ነው።", "english", "The Fast of Salvation, observed on Wednesdays and Fridays.")));
        holidayDetails.put("eidFitr", new HolidayDetails(LocalizedText.of("amharic", "ዒድ አል ፈጥር", "english", "Eid al-Fitr"), LocalizedText.of("amharic", "የረመዳን ጾም ወር መገባደድን የሚያመለክት በዓል።", "english", "Marks the end of Ramadan, the month of fasting for Muslims.")));
        holidayDetails.put("eidAdha", new HolidayDetails(LocalizedText.of("amharic", "ዒድ አል አድሐ", "english", "Eid al-Adha"), LocalizedText.of("amharic", "አብርሃም ለእግዚአብሔር በመታዘዝ ልጁን ለመሠዋት ፈቃደኝነቱን የሚያስታውስ በዓል።", "english", "Commemorates Abraham's willingness to sacrifice his son as an act of obedience to God.")));
        holidayDetails.put("moulid", new HolidayDetails(LocalizedText.of("amharic", "መውሊድ", "english", "Birth of the Prophet"), LocalizedText.of("amharic", "የነቢዩ ሙሐመድን የልደት በዓል ያከብራል።", "english", "Celebrates the birthday of the Prophet Mohammed.")));

        // Unlike holidayDetails entries, each FastDetails carries its own kinds list, so fasts
        // need no separate tag map like holidayKinds.
        fastDetails = new HashMap<>();
        fastDetails.put("ABIY_TSOME", new FastDetails(LocalizedText.of("amharic", "ዐቢይ ጾም (ሁዳዴ)", "english", "Great Lent (Abiy Tsome)"), LocalizedText.of("amharic", "ከፋሲካ በፊት የሚጾም 55 ቀናት የጾም ወቅት ነው።", "english", "A 55-day fasting season observed before Easter in the Ethiopian Orthodox Church."), Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN)));
        // NINEVEH also has an entry in holidayDetails under the key nineveh. Its English title and
        // description match between the two maps, so edits to one may need the same edit in the
        // other.
        fastDetails.put("NINEVEH", new FastDetails(LocalizedText.of("amharic", "ጾመ ነነዌ", "english", "Fast of Nineveh"), LocalizedText.of("amharic", "የነነዌ ሰዎች ለሰሩት ሐጢያት የእግዚአብሔርን ምህረትና ይቅርታ ለመጠየቅ የፆሙትን ለማስታወስ ነው።", "english", "A three-day fast commemorating the repentance of the people of Nineveh."), Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN)));
        fastDetails.put("TSOME_HAWARYAT", new FastDetails(LocalizedText.of("amharic", "ጾመ ሐዋርያት", "english", "Apostles' Fast (Tsome Hawaryat)"), LocalizedText.of("amharic", "\u12ad\u122d\u1235\u1276\u1235 \u12a8\u1219\u1273\u1295 \u1270\u1208\u12ed\u1276 \u12a8\u1270\u1290\u1233 \u1260\u1203\u120b \u1245\u12f1\u1233\u1295 \u1200\u12cb\u122d\u12eb\u1275 \u1230\u121b\u12eb\u12ca \u1270\u120d\u12a5\u12ae \u1235\u1208\u1270\u1230\u121b\u1278\u12cd \u12a850\u1240\u1295 \u1260\u1203\u120b \u1260\u1260\u12a0\u1208 \u1330\u122b\u1245\u120a\u1326\u1235 \u121b\u130d\u1235\u1275 \u1218\u1346\u121d \u1300\u1218\u1229\u1362", "english", "Begins after Pentecost and lasts until Hamle 4 in the Ethiopian calendar."), Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN)));
        // TSOME_NEBIYAT and FILSETA have no entry in movableFeastKeys or movableOffsets. Their
        // English descriptions give fixed month-day ranges, Hidar 15 to Tahsas 28 and Nehase 1 to
        // 14, rather than offsets.
        fastDetails.put("TSOME_NEBIYAT", new FastDetails(LocalizedText.of("amharic", "የገና-ፆም (ጾመ ነቢያት)", "english", "Fast of the Prophets (Tsome Nebiyat)"), LocalizedText.of("amharic", "\u12a8\u1205\u12f3\u122d 15 \u12a5\u1235\u12a8 \u1273\u1215\u1233\u1235 28 \u12f5\u1228\u1235 \u12e8\u121a\u1320\u1265\u1245 \u12e8\u124b\u121a \u133e\u121d \u1290\u12cd\u1362", "english", "A fixed fast observed from Hidar 15 to Tahsas 28."), Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN)));
        fastDetails.put("FILSETA", new FastDetails(LocalizedText.of("amharic", "ፍልሰታ", "english", "Filseta"), LocalizedText.of("amharic", "\u1346\u1218 \u134d\u120d\u1230\u1273 /\u12a8\u1290\u1210\u1234 1 \u12a5\u1235\u12a8 \u1290\u1210\u1234 14 \u1240\u1295/ \u12e8\u12a5\u1218\u1264\u1273\u127d\u1295 \u12d5\u1228\u134d\u1275\u1363 \u1275\u1295\u1223\u12a4\u1293 \u12d5\u122d\u1308\u1277 \u12e8\u121a\u1273\u1230\u1265\u1260\u1275 \u12c8\u1245\u1275 \u1290\u12cd\u1361\u1361", "english", "A fixed 14-day fast (Nehase 1–14) commemorating the Dormition, Resurrection, and Assumption of the Virgin Mary; a season of prayer and intercession."), Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN)));
        // RAMADAN is the only fast tagged MUSLIM; every other fast here is tagged CHRISTIAN.
        fastDetails.put("RAMADAN", new FastDetails(LocalizedText.of("amharic", "ረመዳን", "english", "Ramadan"), LocalizedText.of("amharic", "\u1228\u1218\u12f3\u1295 \u1260\u1202\u1305\u122b \u12a0\u1246\u1323\u1320\u122d \u12d8\u1320\u1290\u129b\u12cd \u12c8\u122d \u12a5\u1293 \u1260\u1219\u1235\u120a\u121e\u127d \u12d8\u1295\u12f5 \u12e8\u133e\u121d\u1363 \u1338\u120e\u1275 \u12c8\u122d \u1290\u12cd", "english", "The Islamic month of fasting from dawn to sunset; a time of prayer, reflection, and charity."), Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.MUSLIM)));
        // The limit to days outside the 50 days after Easter exists only in this description text.
        // No field here encodes which Wednesdays and Fridays are excluded.
        fastDetails.put("TSOME_DIHENET", new FastDetails(LocalizedText.of("amharic", "ጾመ ድኅነት (ረቡእ·ዓርብ)", "english", "Fast of Salvation (Wed & Fri)"), LocalizedText.of("amharic", "\u12a8\u1260\u12a0\u1208 \u1200\u121d\u1233 \u12cd\u132d \u1260\u1233\u121d\u1295\u1275 \u1228\u1261\u12a5 \u12a5\u1293 \u12a0\u122d\u1265 \u12e8\u121d\u1295\u1346\u1218\u12cd \u1290\u12cd\u1362", "english", "A fast observed on Wednesdays and Fridays outside of the 50 days after Easter."), Arrays.asList(HolidayKind.RELIGIOUS, HolidayKind.CHRISTIAN)));
    }
}
