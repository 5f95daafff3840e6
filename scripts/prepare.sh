#!/bin/sh
# Runs in generate-sources: unpacks the AARs that Maven copied into target/aar, puts their classes
# on the class path (test-only AARs into target/test-classes) and runs Debian's aapt for R and the
# resource package that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=$(pwd)/target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=""
pkgs=""
for a in "$T"/aar/test/*.aar; do
    n=$(basename "$a" .aar)
    d="$T/aar/x/$n"
    unzip -qo "$a" -d "$d"
    out="$T/test-classes"
    if [ -f "$T/aar/main/$n.aar" ]; then
        out="$T/classes"
        if [ -d "$d/res" ]; then
            # aapt 1 does not know the <id name="x"/> shorthand
            find "$d/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
            res="$res -S $d/res"
        fi
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qqo "$j" -d "$out"; fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "${pkgs#:}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
