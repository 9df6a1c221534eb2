#!/usr/bin/env bash
# Unpacks the Android libraries that Maven copied to target/libs, puts each aar's classes into
# target/classes, takes the two view pager indicator sources that the app uses, and has aapt make
# R.java and target/resources.ap_ from the app's and the libraries' resources.
set -euo pipefail
out=target
rm -rf "$out/unpacked" "$out/generated-sources/r" "$out/generated-sources/indicator"
mkdir -p "$out/unpacked" "$out/classes" "$out/generated-sources/r" "$out/generated-sources/indicator/com/viewpagerindicator"
res=() packages=()
for lib in "$out"/libs/*.aar "$out"/libs/*.apklib; do
  dir="$out/unpacked/$(basename "$lib")"
  unzip -qo "$lib" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  if [ -d "$dir/src/com/viewpagerindicator" ]; then
    cp "$dir"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$out/generated-sources/indicator/com/viewpagerindicator/"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
