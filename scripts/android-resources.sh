#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar-files,
# puts their classes on the class path (target/classes), adapts their res/ for Debian's aapt (v1),
# makes R for the app and every library, the resource table, and Robolectric's test config.
set -euo pipefail
base=$1; target=$base/target
files=$target/aar-files; aars=$target/aar; classes=$target/classes; rdir=$target/generated-sources/r
mkdir -p "$aars" "$classes" "$rdir" "$target/test-classes/com/android/tools"
stamp=$target/aar.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$files" -newer "$stamp" -name '*.aar')" ]; then
  for f in "$files"/*.aar; do
    d=$aars/$(basename "$f" .aar); rm -rf "$d"; unzip -qo "$f" -d "$d"
    # androidx.test:monitor is a test library: its classes.jar goes on surefire's class path alone
    [ "$(basename "$d")" = monitor ] || { [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes"; }
    if [ -d "$d/res" ] && [ "$(basename "$d")" != support-compat ]; then
      find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  done
  touch "$stamp"
fi
args=(); pkgs=()
for d in "$aars"/*/; do
  name=$(basename "$d")
  # monitor is a test library; Iconify needs only support-compat's classes, whose resources
  # clash with androidx.core's
  [ "$name" = monitor ] || [ "$name" = support-compat ] && continue
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  # androidx.swiperefreshlayout's R.java is part of the sources, with its own numeric ids
  [ -n "$p" ] && [ "$p" != androidx.swiperefreshlayout ] && pkgs+=("$p")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$rdir" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${args[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
PROPS
