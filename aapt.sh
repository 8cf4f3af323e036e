#!/bin/bash
# Run by Maven (generate-sources) after dependency:copy-dependencies copied every .aar to target/aar/.
# 1) classes.jar (+ libs/*.jar) of every aar -> target/classes (so javac and surefire see them)
# 2) aapt v1: app res + every aar's res -> target/resources.ap_, R.java for the app and every aar package
# 3) com/android/tools/test_config.properties for Robolectric's binary resource mode
set -euo pipefail
T=target; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools src/main/assets  # git keeps no empty assets folder
S=(-S src/main/res); P=(com.bridania.citizen)
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d"/res ]; then  # aapt v1 knows neither <id name=../>, format= on android: attrs, % dimens, nor forward @id refs
    rm -rf "$d"/res/*-v3[0-9]  # API 30+ variants need framework resources newer than API 29's framework-res.apk
    find "$d"/res -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d"/res -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    S+=(-S "$d"/res)
  fi
  P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"/AndroidManifest.xml | head -1)")
done
EXTRA=$(printf '%s\n' "${P[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${S[@]}" -A src/main/assets -I $FW \
  --extra-packages "$EXTRA" -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
# The Application's static { System.loadLibrary("sqliteX"); } needs a loadable lib on the JVM: an empty one will do
mkdir -p $T/jni && gcc -shared -o $T/jni/libsqliteX.so -x c /dev/null
