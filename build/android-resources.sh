#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): puts the AARs' classes where javac
# and surefire see them, unpacks the view pager indicator's apklib sources, runs Debian's aapt for
# R.java and the resource APK, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars $T/generated-sources/r $T/generated-sources/viewpagerindicator
mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=()
packages=()
for aar in $T/deps/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aars/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  # main classes go to target/classes, the test-only monitor too (Robolectric needs it)
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d $T/classes; fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
apklib=$(ls $T/deps/*library-2.4.1.apklib)
mkdir -p $T/aars/viewpagerindicator
unzip -qo "$apklib" -d $T/aars/viewpagerindicator
cp -r $T/aars/viewpagerindicator/src $T/generated-sources/viewpagerindicator
res_args+=(-S $T/aars/viewpagerindicator/res)
packages+=(com.viewpagerindicator)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res \
  "${res_args[@]}" --auto-add-overlay --extra-packages "$extra" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/impetus.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/impetus.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=fi.pritenix.impetus
PROPS
