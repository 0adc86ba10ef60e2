#!/bin/bash
# Unpacks each AAR that Maven copied into $1/aars, puts its classes into $1/classes and links the app's
# resources with theirs through Debian's aapt, which writes R.java and the resource package resources.ap_.
set -e
out=${1:-target}
mkdir -p "$out/aar" "$out/classes" "$out/generated-sources/r"
res_args=()
packages=()
for aar in "$out"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$(realpath "$aar")")
    fi
    if [ -f "$dir/classes.jar" ]; then
        (cd "$out/classes" && jar xf "$(realpath "$dir/classes.jar")")
    fi
    for lib in "$dir"/libs/*.jar; do
        [ -f "$lib" ] && (cd "$out/classes" && jar xf "$(realpath "$lib")")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf "$out/classes/META-INF"
# AARs only the tests use (Robolectric's androidx.test parts) go to a class folder of their own.
mkdir -p "$out/test-aar-classes"
for aar in "$out"/test-aars/*.aar; do
    [ -f "$out/aars/$(basename "$aar")" ] && continue
    (cd "$out/test-aar-classes" && unzip -o -q "$(realpath "$aar")" classes.jar && jar xf classes.jar && rm classes.jar)
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
    -F "$out/resources.ap_" --extra-packages "$extra"
