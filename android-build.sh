#!/usr/bin/env bash
# Android packaging for the Maven build (no Gradle here): unzips each library AAR onto the class path and makes
# R and resources.ap_ (read by Robolectric) with Debian's aapt2 against its framework-res.apk (API 29).
set -euo pipefail
T=$1
cd "$(dirname "$0")"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aars" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
link_args=() packages=()
unpack() { # aar, classes folder
    local d="$T/aars/$(basename "$1" .aar)"
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$1" -d "$d"
        # framework-res is API 29: drop resources for newer platforms and androidx.core's android:lStar
        rm -rf "$d"/res/*-v3[0-9]*
        if [ -f "$d/res/values/values.xml" ]; then
            sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' "$d/res/values/values.xml"
        fi
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            aapt2 compile --dir "$d/res" -o "$d.flata"
        fi
    fi
    if [ -f "$d.flata" ]; then
        link_args+=(-R "$d.flata")
        packages+=(--extra-packages "$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in "$T"/aar/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aar-test/*.aar; do
    [ -f "$T/aar/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done
aapt2 compile --dir src/main/res -o "$T/app.flata"
aapt2 link --auto-add-overlay --manifest src/main/AndroidManifest.xml -I "$FW" "${link_args[@]}" -R "$T/app.flata" \
    --java "$T/generated-sources/r" "${packages[@]}" -o "$T/resources.ap_"
