#!/usr/bin/env bash
# Explode the AARs copied by maven-dependency-plugin, put their classes on the
# class path, and compile the app's + libraries' resources with aapt.
# Usage: android-res.sh <basedir> <build dir> <framework-res.apk>
set -euo pipefail
base=$1; target=$2; framework=$3
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "need Debian's aapt and $framework: apt-get install -y aapt android-framework-res" >&2; exit 1; }
aars=$target/aars; exploded=$target/aars-exploded; gen=$target/generated-sources/r
rm -rf "$exploded" "$gen"
mkdir -p "$exploded" "$gen" "$target/classes" "$target/test-classes"

res_args=(); pkgs=()
for scope_dir in "$aars"/*/; do
  scope=$(basename "$scope_dir")
  dest=$target/classes; [ "$scope" = test ] && dest=$target/test-classes
  for aar in "$scope_dir"*.aar; do
    x=$exploded/$scope/$(basename "$aar" .aar)
    mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    [ "$scope" = test ] && continue
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
    if [ -s "$x/R.txt" ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n1)")
    fi
  done
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -n1)
set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -J "$gen" --extra-packages "$extra" --rename-manifest-package com.starquik.delivery \
  -F "$target/resources.ap_"
{ set +x; } 2>/dev/null

# Robolectric's "build system API": tells it where the compiled resources are.
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$pkg
PROPS
