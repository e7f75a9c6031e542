#!/usr/bin/env bash
# Build step run by Maven (generate-sources): javac cannot read AARs, so each AAR dependency is unpacked here,
# its classes into target/classes, its res/ handed to aapt. aapt then makes the R classes (the app's, com.pi.util's,
# com.pi.webview's and each library's that has resources) and the resource package, and Robolectric is told
# where they are through com/android/tools/test_config.properties.
set -euo pipefail
package=$1
target=$PWD/target
rm -rf "$target/aar-unpacked"
mkdir -p "$target/aar-unpacked" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
resources=(-S src/main/res)
packages=(com.pi.util com.pi.webview)
for aar in "$target"/aars/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
# AARs only the tests use (androidx.test): their classes go where surefire alone sees them
for aar in "$target"/test-aars/*.aar; do
    [ -f "$aar" ] || continue
    unzip -p "$aar" classes.jar > "$target/test-aars/classes.jar"
    unzip -qq -o "$target/test-aars/classes.jar" -d "$target/test-classes"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resources[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$package
PROPERTIES
