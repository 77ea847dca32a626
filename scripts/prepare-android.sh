#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs, links the resources with aapt
# into R.java and resources.ap_, and builds the device stand-in (stubs/native).
# Usage: prepare-android.sh <gen dir> <classes dir> <test classes dir>
set -euo pipefail
gen=$1 classes=$2 testClasses=$3
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$gen/aar" "$gen/r" "$classes" "$testClasses"

unpack() { # aar, class output dir
    local name dir
    name=$(basename "$1" .aar)
    dir=$gen/aar/$name
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$1" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
        done
        touch "$dir/.done"
    fi
}

resDirs=() packages=()
for aar in "$gen"/aars/*.aar; do
    unpack "$aar" "$classes"
    dir=$gen/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resDirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$gen"/aars-test/*.aar; do
    [ -f "$gen/aars/$(basename "$aar")" ] || unpack "$aar" "$testClasses"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${resDirs[@]}" \
    -I "$framework" \
    -J "$gen/r" \
    --extra-packages "$extra" \
    -F "$gen/resources.ap_"

gcc -shared -fPIC -O2 -o "$gen/libprocname.so" "$root/stubs/native/procname.c"
