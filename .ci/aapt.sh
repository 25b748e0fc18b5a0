#!/bin/bash
# Unpacks the AARs that Maven copied to the build folder ($1, default target/): classes onto classes/,
# res/ kept for aapt. Then compiles src/main/res with every AAR's res/ into resources.ap_ and writes R.java
# for the app and each library package. Robolectric finds them through test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/generated-sources/r $T/classes
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  if [ ! -d $T/aar/$n ]; then
    mkdir -p $T/aar/$n && (cd $T/aar/$n && jar xf "../../aars/$n.aar")
    for j in $T/aar/$n/classes.jar $T/aar/$n/libs/*.jar; do [ -f "$j" ] && (cd $T/classes && jar xf "../aar/$n/${j#$T/aar/$n/}"); done
  fi
done
res=(-S src/main/res)
pk=()
for d in $T/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pk+=("$p"); fi
done
extra=$(IFS=:; echo "${pk[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets ${extra:+--extra-packages $extra} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garvatix.zuzuxia365
P
