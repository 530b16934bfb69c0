/*
 * Drives a RecyclerView over a mixed list in which String elements are category headers and
 * NewsItem elements are articles, with an optional trailing loading row. getItemViewType picks one
 * of three types from the element's class or the loading flag. onCreateViewHolder then inflates
 * the matching layout from a theme-wrapped context, and the holders bind text, image and click
 * handlers. Header buttons and article rows both open NewsDetailActivity with a title and a URL;
 * headers look their URL up in linksByTitle when clicked. setItems replaces the list wholesale,
 * while setLoading adds or removes only the trailing row.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.evlerex.cal.R;
import com.evlerex.cal.activities.NewsDetailActivity;
import com.evlerex.cal.models.NewsItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class NewsAdapter extends RecyclerView.Adapter {
    /**
     * View type ids; the loading type is produced only for the extra row after the last item.
     */
    private static final int VIEW_TYPE_CATEGORY_HEADER = 0;
    private static final int VIEW_TYPE_NEWS_ITEM = 1;
    private static final int VIEW_TYPE_LOADING_ITEM = 2;

    /**
     * The element's class decides the row type: a String is a header, and anything else is treated
     * as a NewsItem.
     */
    public List items;
    public Context context;
    public Context themedContext;
    /**
     * When true, one extra row sits at index items.size(), after all real items, and getItemCount
     * counts it.
     */
    public boolean loading = false;
    /**
     * Maps a category header title to the URL its view-all button opens.
     */
    public Map linksByTitle;

    public NewsAdapter(Context context, List items) {
        this.context = context;
        this.themedContext = wrapWithTheme(context);
        this.items = items;
        this.linksByTitle = new HashMap<>();
    }

    /**
     * When the app forces night or day mode, layouts are inflated under the matching dark or light
     * theme; under follow-system the context is used unchanged.
     */
    public final Context wrapWithTheme(Context base) {
        int mode = AppCompatDelegate.getDefaultNightMode();
        if (mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM) {
            return base;
        }
        int style = (mode == AppCompatDelegate.MODE_NIGHT_YES)
            ? R.style.AppTheme_Dark
            : R.style.AppTheme;
        return new ContextThemeWrapper(base, style);
    }

    @Override
    public int getItemCount() {
        return loading ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The loading check runs first because position items.size() has no element, and items.get
        // would throw there.
        if (position == items.size() && loading) return VIEW_TYPE_LOADING_ITEM;
        if (items.get(position) instanceof String) return VIEW_TYPE_CATEGORY_HEADER;
        return VIEW_TYPE_NEWS_ITEM;
    }

    public void setLoading(boolean loading) {
        // Notifies only on an actual change, inserting or removing the single trailing row at
        // index items.size(); setting the same value twice does nothing.
        boolean shouldNotify = this.loading != loading;
        this.loading = loading;
        if (shouldNotify) {
            if (loading) {
                notifyItemInserted(items.size());
            } else {
                notifyItemRemoved(items.size());
            }
        }
    }

    public void setLinks(Map links) {
        // A null map is replaced by an empty one so the click handler's lookup never sees null;
        // bound headers need no rebind, because the URL is read at click time.
        this.linksByTitle = links != null ? links : new HashMap<String, String>();
    }

    public void setItems(List items) {
        // Loading is reset without a remove notification because notifyDataSetChanged redraws
        // everything. The list is copied, so later changes to the caller's list do not alter what
        // the adapter shows.
        this.loading = false;
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, which matches the view type chosen for this position; the
        // loading row has nothing to bind.
        if (holder instanceof LoadingHolder) {
            return;
        }
        if (holder instanceof CategoryHeaderHolder) {
            String category = (String) items.get(position);
            ((CategoryHeaderHolder) holder).bind(category);
            return;
        }
        if (holder instanceof NewsItemHolder) {
            NewsItem newsItem = (NewsItem) items.get(position);
            ((NewsItemHolder) holder).bind(newsItem);
            return;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_CATEGORY_HEADER) {
            View view = LayoutInflater.from(themedContext).inflate(R.layout.news_category_header, parent, false);
            return new CategoryHeaderHolder(view);
        }
        if (viewType == VIEW_TYPE_LOADING_ITEM) {
            View view = LayoutInflater.from(themedContext).inflate(R.layout.news_loading_item, parent, false);
            return new LoadingHolder(view);
        }
        // Any type other than header or loading falls through to the article layout.
        View view = LayoutInflater.from(themedContext).inflate(R.layout.news_item, parent, false);
        return new NewsItemHolder(view);
    }

    // View holders

    public class CategoryHeaderHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView viewAllButton;
        public CategoryHeaderHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.category_title);
            viewAllButton = itemView.findViewById(R.id.view_all_button);
        }
        public void bind(String category) {
            titleView.setText(category);
            // The URL is fetched when the button is clicked, not when it is bound, and a missing
            // or empty URL makes the click do nothing.
            viewAllButton.setOnClickListener(v -> {
                String url = (String) linksByTitle.get(category);
                if (url != null && !url.isEmpty()) {
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("news_title", category);
                    intent.putExtra("news_url", url);
                    context.startActivity(intent);
                }
            });
        }
    }

    public class NewsItemHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView titleView;
        public TextView sourceView;
        public TextView dateView;

        public NewsItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.news_image);
            titleView = itemView.findViewById(R.id.news_title);
            sourceView = itemView.findViewById(R.id.news_source);
            dateView = itemView.findViewById(R.id.news_date);
        }

        public void bind(NewsItem newsItem) {
            if (!TextUtils.isEmpty(newsItem.getTitle())) {
                titleView.setText(Html.fromHtml(newsItem.getTitle(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                titleView.setText("");
            }

            // The link's host takes priority; the item's source field is used only when no host
            // can be extracted.
            String domain = extractHost(newsItem.getLink());
            if (!TextUtils.isEmpty(domain)) {
                sourceView.setText(domain);
            } else if (!TextUtils.isEmpty(newsItem.getSource())) {
                sourceView.setText(newsItem.getSource());
            } else {
                sourceView.setText("");
            }

            if (newsItem.getPubDate() != null) {
                dateView.setText(formatTimestamp(newsItem.getPubDate()));
            } else {
                dateView.setText("");
            }

            // Load the news image, or show the divider color when there is none
            if (!TextUtils.isEmpty(newsItem.getImageUrl())) {
                imageView.setVisibility(View.VISIBLE);
                // Glide loads the image into the view, showing the divider color while loading and
                // again if the load fails.
                com.bumptech.glide.Glide.with(context)
                        .load(newsItem.getImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.color.divider_color)
                        .error(R.color.divider_color)
                        .into(imageView);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // A load still pending for the row's earlier item would overwrite the placeholder.
                com.bumptech.glide.Glide.with(context).clear(imageView);
                imageView.setImageResource(R.color.divider_color);
            }

            // Clicks pass the raw title and link; openArticle ignores items whose link is empty.
            itemView.setOnClickListener(v -> openArticle(newsItem.getTitle(), newsItem.getLink()));
        }
    }

    public class LoadingHolder extends RecyclerView.ViewHolder {
        public LoadingHolder(View itemView) { super(itemView); }
    }

    // Helpers

    public final String formatTimestamp(Date timestamp) {
        // Elapsed time is bucketed in truncated units. An item 90 minutes old gives 90 minutes,
        // which fails the first two checks, then 1 hour, so the hours-ago text shows 1. A future
        // date gives a negative difference and reads as just now.
        long diffInMs = System.currentTimeMillis() - timestamp.getTime();
        long diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(diffInMs);
        long diffInHours = TimeUnit.MILLISECONDS.toHours(diffInMs);
        long diffInDays = TimeUnit.MILLISECONDS.toDays(diffInMs);

        if (diffInMinutes < 1) {
            return context.getString(R.string.just_now);
        }

        if (diffInMinutes < 60) {
            return context.getString(R.string.minutes_ago, diffInMinutes);
        }

        if (diffInHours < 24) {
            return context.getString(R.string.hours_ago, diffInHours);
        }

        if (diffInDays < 7) {
            return context.getString(R.string.days_ago, diffInDays);
        }

        // Items a week old or older show an absolute date, using the default locale's month
        // abbreviation.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
        return sdf.format(timestamp);
    }

    public final void openArticle(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("news_title", title);
        intent.putExtra("news_url", url);
        context.startActivity(intent);
    }

    public final String extractHost(String link) {
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        try {
            Uri uri = Uri.parse(link);
            String host = uri.getHost();
            if (host != null) {
                if (host.startsWith("www.")) {
                    host = host.substring(4);
                }
                // Hosts longer than 25 characters keep their first 22 characters plus three dots,
                // so a 30-character host becomes exactly 25 characters.
                if (host.length() > 25) {
                    host = host.substring(0, 22) + "...";
                }
                return host;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
