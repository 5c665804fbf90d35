#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs' classes into target/classes, and runs Debian's
# aapt over src/main/res and every AAR's res/ to generate R for the app and each library package,
# plus the resources apk that Robolectric loads through test_config.properties.
set -euo pipefail
T=target; CLS=$T/classes; GEN=$T/generated-sources/r; X=$T/aar
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$GEN" "$X" $T/assets; mkdir -p "$CLS" "$GEN" "$X" $T/assets $T/test-classes/com/android/tools
res=(-S src/main/res); pkgs=()
IFS=: read -ra aars < $T/aars.txt || true   # no trailing newline
for i in "${!aars[@]}"; do                  # numbered: two AARs share a file name
  aar=${aars[$i]}; d=$X/$i-$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$CLS"; fi; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res+=(-S "$d/res"); fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/assets/; fi   # the libraries' fonts
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$CLS/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A $T/assets \
  -I $FW -J "$GEN" -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
printf '%s\n' "android_merged_manifest=$PWD/src/main/AndroidManifest.xml" \
  "android_merged_assets=$PWD/$T/assets" "android_resource_apk=$PWD/$T/resources.ap_" \
  "android_custom_package=com.taltavex.android" > $T/test-classes/com/android/tools/test_config.properties
