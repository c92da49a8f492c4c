#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, putting their classes in target/classes;
# makes R.java and the resource package from the manifest and src/main/res with Debian's aapt,
# and tells Robolectric where they are. Run by the Maven build (generate-sources).
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
for aar in "$out"/aar-files/*.aar; do
    dir="$out/aars/$(basename "$aar" .aar)"
    [ "$dir" -nt "$aar" ] && continue
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # Exit 11: the jar holds nothing but META-INF.
        [ ! -f "$jar" ] || unzip -q -o "$jar" -x 'META-INF/*' -d "$out/classes" || [ $? -eq 11 ]
        # Kotlin finds a library's top-level functions through its META-INF/*.kotlin_module.
        [ ! -f "$jar" ] || unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$out/classes" 2>/dev/null || [ $? -eq 11 ]
    done
done
framework=/usr/share/android-framework-res/framework-res.apk
# AARs (unpacked under target/aars) whose res/ the app's resources stand on.
# appcompat's for the permission dialogs (#8); Compose's and its ComponentActivity's (#9).
aar_res=(appcompat appcompat-resources core lifecycle-runtime-android lifecycle-viewmodel-android savedstate
         activity customview-poolingcontainer ui-android)
# Debian's aapt is aapt 1 and links against API 29: write aapt 2's <id name="x"/> as an item, and drop
# the uses of newer android: attributes (android:lStar is API 31).
for aar in "${aar_res[@]}"; do
    { grep -rlE 'android:lStar|<id name=' "$out/aars/$aar/res" || true; } |
        xargs -r sed -i -e '/android:lStar/d' -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#'
done
# Library packages that get an R of their own.
extra_packages=(com.youzan.mobile.remote com.youzan.mobile.zanpermissions androidx.appcompat androidx.appcompat.resources androidx.core
                androidx.lifecycle.runtime androidx.lifecycle.viewmodel androidx.savedstate
                androidx.activity androidx.customview.poolingcontainer androidx.compose.ui)

args=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework"
      -J "$out/generated-sources/r" -F "$out/resources.ap_")
[ -d src/main/res ] && args+=(-S src/main/res)
for aar in "${aar_res[@]}"; do args+=(-S "$out/aars/$aar/res"); done
if [ ${#extra_packages[@]} -gt 0 ]; then
    args+=(--extra-packages "$(IFS=:; echo "${extra_packages[*]}")")
fi
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt "${args[@]}"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.midelio.link.shop
PROPS
