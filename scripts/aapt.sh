#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries, makes R.java for the app and each
# library with Debian's aapt, puts the libraries' classes on the class path and points Robolectric at the
# compiled resources. Usage: aapt.sh <build directory>
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")/.."
out=$(cd "$1" && pwd)
res=(-S src/main/res)
pkgs=()
for aar in "$out"/aar/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res+=(-S "$dir/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  mkdir -p "$out/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    unzip -qq -o "$jar" -x 'META-INF/*' -d "$out/classes" >/dev/null 2>&1 || [ $? -eq 11 ]
  done
done
mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets) -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$extra" -F "$out/app.ap_"
mkdir -p "$out/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$out/app.ap_" "$PWD/src/main/AndroidManifest.xml" \
  > "$out/test-classes/com/android/tools/test_config.properties"
