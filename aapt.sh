#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied into target/aar, puts their classes into target/classes and
# links their resources with the app's by Debian's aapt into target/resources.ap_, the resource
# APK that Robolectric reads. R classes for the libraries go to target/generated-sources/r; the
# app's own R.java is the committed one.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
rm -rf "$target/aar-unpacked" "$target/generated-sources/r"
mkdir -p "$target/aar-unpacked" "$target/generated-sources/r" "$target/classes"
resDirs=()
packages=()
for aar in "$target"/aar/*.aar; do
    dir=$target/aar-unpacked/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$dir/classes.jar")
    fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    if [ -d "$dir/res" ]; then
        # aapt 10 reads ids only as <item type="id" .../>, not as <id .../>.
        { grep -rlZ '<id name=' "$dir/res" || true; } | xargs -0 -r sed -i 's/<id name=\("[^"]*"\)/<item type="id" name=\1/g'
        resDirs+=(-S "$dir/res")
    fi
done
aapt package -f -m -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${resDirs[@]}" --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
rm "$target/generated-sources/r/com/telvivan/sketch/R.java"
