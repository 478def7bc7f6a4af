#!/usr/bin/env bash
# Unpacks the AAR libraries (classes into target/classes, resources for aapt) and runs Debian's aapt:
# it makes R for the app and every other R package the code names, and the resource package
# Robolectric loads in the tests.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/aar-x $T/generated-sources/r $T/test-classes/com/android/tools
res_args=() packages=(com.smartinterview.my com.zalvira.music.sdk com.zalvira.music.smartplayer.online com.zalvira.music.libsmartlinkforserver)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar) out=$T/aar-x/$name
  if [ ! -f "$out/.done" ]; then
    rm -rf "$out" && mkdir -p "$out"
    unzip -qo "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*.jar' -d "$out" 2>/dev/null || true
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    # Debian's aapt (v1) rejects <id name="x"/> in values
    [ -d "$out/res" ] && find "$out/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
    touch "$out/.done"
  fi
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then res_args+=(-S "$out/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
# AARs that only the tests use (Robolectric's androidx.test): their classes go on the test class path
for aar in $T/aar-test/*.aar; do
  if [ ! -f "$T/aar/$(basename "$aar")" ]; then
    unzip -p "$aar" classes.jar > $T/test.jar && unzip -qo $T/test.jar -d $T/test-classes
  fi
done
rm -f $T/test.jar
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
here=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$here/$T/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_custom_package=com.zalvira.music
PROPS
