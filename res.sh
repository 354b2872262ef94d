#!/usr/bin/env bash
# Unpacks the AndroidX AARs (classes into target/classes), links the app's and their resources with
# Debian's aapt (R.java for the app and every library package, and the resource package Robolectric
# reads), and writes Robolectric's test_config.properties.
set -euo pipefail
target=$(realpath "$1"); framework=$2; root=$(dirname "$(realpath "$0")")
aar=$target/aar; rm -rf "$aar" "$target/generated-sources/r"
mkdir -p "$aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
args=(); packages=(); assets=()
for f in "$target"/aars/*.aar; do
    d=$aar/$(basename "$f" .aar)
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$target/classes" -x 'META-INF/*' 2>/dev/null || true
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    if [ -d "$d/res" ]; then
        # aapt1 wants <item type="id"/> and no format on android: attrs inside declare-styleable
        [ -f "$d/res/values/values.xml" ] && sed -i -E \
            -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]+")#<attr \1#g' "$d/res/values/values.xml"
        args+=(-S "$d/res")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garrolor.simplescana
PROPS
