#!/bin/bash
# Runs Debian's aapt over the app's res/ and every AAR's res/ (Maven copies the AARs to
# <build dir>/aars, the build dir is the first argument): writes R.java for the app and each library package, the resource package that
# Robolectric reads, and puts the AARs' classes into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
rm -rf "$T/aar-res" "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-res" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
args=()
packages=androidx.media
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  if [ -f "$dir/AndroidManifest.xml" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$T/aar-res/$name"
    # aapt 1 does not know <id name=.../>: give it the older <item type="id" .../> form.
    grep -rl '<id name=' "$T/aar-res/$name" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    args+=(-S "$T/aar-res/$name")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M AndroidManifest.xml -S res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/AndroidManifest.xml
android_custom_package=ir.ixnotix.followerstation
PROPS
