#!/usr/bin/env bash
# Does the work of Android's own build for Maven: turns the database's SQL into its asset,
# unpacks the AARs (their classes go to target/classes), runs aapt for R and the resource apk,
# and writes the test_config.properties through which Robolectric finds the app.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/assets $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
cp src/main/assets/* $t/assets/
rm -f $t/assets/bangalore2
sqlite3 $t/assets/bangalore2 < src/main/sql/bangalore2.sql
res=(-S src/main/res)
pkgs=()
for aar in $t/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"
  unzip -q -o "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $t/classes; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.norlarix.bangaloremetroroutes
END
