#!/bin/bash
# Unpacks each AAR (copied by Maven into target/aar) - its classes onto the class path (target/classes) -
# then links src/main/res with every AAR's res/ using Debian's aapt: writes the app's R and the
# libraries' R (final ids) and target/resources.apk that Robolectric reads.
set -e
S=(); P=()
for a in target/aar/*.aar; do
    d=${a%.aar}
    [ -d "$d" ] || unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d target/classes; done
    [ -d "$d/res" ] && S+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && P+=("$p")
done
mkdir -p target/generated-sources/r
EXTRA=$(IFS=:; echo "${P[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
    -F target/resources.apk --extra-packages "$EXTRA"
