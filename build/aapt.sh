#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar: their classes go to target/classes (so they are
# on the compile and test class paths), their res into aapt, which writes the R classes and the
# resources apk that Robolectric reads (src/test/resources/com/android/tools/test_config.properties);
# the apk holds the assets too, as Robolectric's Typeface.createFromAsset looks in it.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen"
res=()
pkgs=org.cyvirix.lib
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    # exit 11: nothing but META-INF in it (support-v4 only bundles the others)
    unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$target/classes" || [ $? = 11 ]
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -A "$base/src/main/assets" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" --extra-packages "$pkgs" -F "$target/resources.ap_"
