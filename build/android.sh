#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, phase generate-sources):
# unpacks every AAR dependency listed in $1/aars.txt, puts its classes.jar and libs/*.jar into the
# class directory $2, and runs Debian's aapt over the app's res/ and the AARs' res/ to make R
# (for the app and every library package that needs one) and resources.ap_ for Robolectric.
set -euo pipefail
out=$1
classes=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$base/target/aar
rm -rf "$aars" "$out/r"
mkdir -p "$aars" "$out/r" "$classes"

res_args=()
packages=()
i=0
IFS=: read -r -a files < "$out/aars.txt" || true  # the file has no final newline
for aar in "${files[@]}"; do
    i=$((i + 1))
    dir=$aars/$(printf '%02d' "$i")-$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$classes"
    done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    needs_r=no
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        needs_r=yes
    elif [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -a -c "${pkg//.//}/R\\$" || true)" != 0 ]; then
        needs_r=yes
    fi
    [ "$needs_r" = no ] || packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/r" --extra-packages "$extra" \
    -F "$out/resources.ap_"
