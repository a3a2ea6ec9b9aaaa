#!/usr/bin/env bash
# Build step (called by pom.xml in generate-sources): puts each AAR's classes on the class path and
# makes R classes and target/resources.ap_ with Debian's aapt2 from src/main/res and the AARs' res/.
# Usage: tools/prepare.sh TARGET_DIR
set -euo pipefail
target=$1
aars=$target/aars
work=$target/aar-unpacked
flat=$target/res-flat
mkdir -p "$work" "$flat" "$target/classes" "$target/generated-sources/r"

packages=()
overlays=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -f "$target/classes/.aar-$name" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$flat/$name.zip"
    fi
    touch "$target/classes/.aar-$name"
  fi
  if [ -f "$flat/$name.zip" ]; then overlays+=(-R "$flat/$name.zip"); fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# The framework's resources: aapt2 reads the resources.arsc of android-all 14 (not 15's), zipped.
framework=$target/framework/android.zip
if [ ! -f "$framework" ]; then
  (cd "$target/framework" && unzip -q -o android-all-14.jar resources.arsc && zip -q android.zip resources.arsc)
fi

rm -f "$flat/app.zip"
aapt2 compile --dir src/main/res -o "$flat/app.zip"
# the app's other modules' R classes, which the code imports, hold the app's resources
packages+=(com.beldavia.app.cfmmckh com.beldavia.app.sjkh com.beldavia.picture com.beldavia.video com.belnerix.app.kaihu com.evtanix.android.push com.evtanix.hxutils com.evtanix.lib.photo)
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
# the assets, with the contract database hexin.gif built from tools/hexin_db.sql on the day of the
# build (its contracts are those of the coming months)
assets=$target/assets
rm -rf "$assets"; cp -r src/main/assets "$assets"; rm -f "$assets/hexin.gif"
python3 -c 'import sqlite3, sys; db = sqlite3.connect(sys.argv[1]); db.executescript(open(sys.argv[2], encoding="utf-8").read()); db.close()' \
  "$assets/hexin.gif" tools/hexin_db.sql
aapt2 link -o "$target/resources.ap_" -I "$framework" --manifest src/main/AndroidManifest.xml \
  -A "$assets" --auto-add-overlay "${overlays[@]}" -R "$flat/app.zip" \
  --java "$target/generated-sources/r" --extra-packages "$extra" --no-version-vectors
