# Explode AARs (copied by maven-dependency-plugin into target/aar), run aapt, write Robolectric config.
set -euo pipefail
cd "$(dirname "$0")"
T=target; X=$T/aar-x; GEN=$T/generated-sources/r
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" $T/classes $T/test-classes/com/android/tools
S=(-S src/main/res); PKGS=()
for aar in $T/aar/*.aar; do
  d=$X/$(basename "$aar" .aar); mkdir -p "$d"
  unzip -q -o "$aar" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d $T/classes 2>/dev/null; done
  if [ -d "$d/res" ]; then
    # aapt v1 + API-29 framework cannot resolve attrs newer than API 29 (android:lStar ...): drop -v31+ dirs
    find "$d/res" -maxdepth 1 -type d -regex '.*-v3[1-9].*' -exec rm -rf {} +
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # android:lStar (API 31) is unknown to the API-29 framework-res: drop it from styleables (R field aliased below)
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
    S+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay --min-sdk-version 24 --target-sdk-version 35 \
  -M src/main/AndroidManifest.xml "${S[@]}" -I "$FW" -J "$GEN" -F $T/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")"
# alias ColorStateListItem_android_lStar to ColorStateListItem_lStar (used by androidx.core's ColorStateListInflaterCompat)
find "$GEN" -name R.java -exec sed -i -E 's/^(\s*public static (final )?int ColorStateListItem_)lStar(\s*=\s*[0-9]+;)/&\n\1android_lStar\3/' {} +
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.renbelia.uwedit
P
