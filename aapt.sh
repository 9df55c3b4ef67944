#!/usr/bin/env bash
# Run by the Maven build: unpacks the aar libraries (their classes go to target/classes) and makes
# R and the resource apk with Debian's aapt.
set -e
t=target
rm -rf $t/aar
mkdir -p $t/aar $t/classes $t/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
# aapt keeps the inline <aapt:attr> of newer libraries as a plain element: swap those files for a
# plain drawable of the same name.
for f in $(grep -l 'xmlns:aapt' -r $t/aar/*/res); do
    echo '<shape xmlns:android="http://schemas.android.com/apk/res/android"/>' > "$f"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_
