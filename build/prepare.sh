#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AndroidX AARs, makes R and the resource package with
# Debian's aapt, and builds the JNI library libEffects with gcc. Usage: prepare.sh <build dir>
set -euo pipefail
B=$1
P=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$B/aars" "$B/classes" "$B/test-classes" "$B/generated-sources/r" "$B/native"

# AARs: classes to the class path (androidx.test ones only to the tests), res/ to aapt
resdirs=() packages=()
IFS=: read -r -a aars < "$B/aars.txt" || true
for aar in "${aars[@]}"; do
  name=$(basename "$aar" .aar)
  dir="$B/aars/$name"
  if [ ! -d "$dir" ]; then
    unzip -qo "$aar" -d "$dir.tmp"
    out="$B/classes"; case "$aar" in */androidx/test/*) out="$B/test-classes" ;; esac
    for jar in "$dir.tmp"/classes.jar "$dir.tmp"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out" -x 'META-INF/*'; fi
    done
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    if [ -d "$dir.tmp/res" ]; then
      grep -rl '<id name=' "$dir.tmp/res" | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' || true
    fi
    mv "$dir.tmp" "$dir"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# aapt, only when the manifest, res/ or assets/ changed
stamp="$B/mylook.ap_"
if [ ! -f "$stamp" ] || [ -n "$(find "$P/src/main/AndroidManifest.xml" "$P/src/main/res" "$P/src/main/assets" -newer "$stamp" 2>/dev/null | head -1)" ]; then
  extra=$(IFS=:; echo "br.com.jalsavex.util:${packages[*]}")
  assets=(); [ -d "$P/src/main/assets" ] && assets=(-A "$P/src/main/assets")
  rm -rf "$B/generated-sources/r" && mkdir -p "$B/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors -M "$P/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
    -S "$P/src/main/res" "${resdirs[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J "$B/generated-sources/r" -F "$stamp.tmp"
  mv "$stamp.tmp" "$stamp"
fi

# libEffects.so from src/main/jni
lib="$B/native/libEffects.so"
if [ -d "$P/src/main/jni" ] && { [ ! -f "$lib" ] || [ -n "$(find "$P/src/main/jni" -newer "$lib" | head -1)" ]; }; then
  JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
  gcc -shared -fPIC -O2 -ffp-contract=off -I"$JH/include" -I"$JH/include/linux" -o "$lib" "$P"/src/main/jni/*.c -lm
fi
