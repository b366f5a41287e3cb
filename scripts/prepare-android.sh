#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that Maven copied to target/aar, puts their classes on the
# class path, and runs Debian's aapt to make R.java and the resource package that Robolectric loads.
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
base=${1:-.}
target=$base/target
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_dirs=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  if [ "$name" = monitor ]; then
    # Robolectric's own AAR (androidx.test:monitor): test class path only
    unzip -q -o "$dir/classes.jar" -d "$target/test-classes"
  elif [ "$name" = material ]; then
    # BottomAppBar comes from stubs/ (bottombar/anim calls members the library does not have)
    unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'com/google/android/material/bottomappbar/*'
  elif [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$target/classes"
  fi
  [ "$name" = monitor ] && continue
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_dirs[@]}" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"

abs=$(cd "$base" && pwd)
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$abs/src/main/AndroidManifest.xml
android_resource_apk=$abs/target/resources.ap_
android_custom_package=rich.moonphasecalender.app
EOF
