#!/usr/bin/env bash
# Maven's helper for what it cannot do with Android libraries (see pom.xml):
#   main: unpacks the app's AARs into target/classes and links their resources with the app's
#         through Debian's aapt, writing R and target/resources.ap_;
#   test: unpacks the test AARs into target/test-classes, writes Robolectric's test_config and
#         the site stand-in's self-signed certificate (target/sites.p12).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
unpack() {  # $1 = folder of AARs, $2 = classes folder
  local aar d
  for aar in "$1"/*.aar; do
    d=$T/aar/$(basename "$aar" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -x "META-INF/*" -d "$2"; fi
    done
  done
}
if [ "$1" = main ]; then
  mkdir -p $T/classes $T/generated-sources/r
  unpack $T/aars $T/classes
  res=() pkgs=()
  for d in $T/aar/*/; do
    [ -f "$d/AndroidManifest.xml" ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ "$p" != androidx.cardview ]; then pkgs+=("$p"); fi
  done
  aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
    -J $T/generated-sources/r --custom-package com.free.fastvideodownloader \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
else
  mkdir -p $T/test-classes/com/android/tools
  unpack $T/test-aars $T/test-classes
  cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.free.fastvideodownloader
PROPS
  [ -f $T/sites.p12 ] || keytool -genkeypair -keyalg RSA -keysize 2048 -validity 3650 -alias sites \
    -dname CN=sites -keystore $T/sites.p12 -storetype PKCS12 -storepass stubpass \
    -ext SAN=dns:localhost,dns:www.youtube.com,dns:youtu.be,dns:i.ytimg.com,dns:www.instagram.com,dns:www.facebook.com,dns:www.tiktok.com,dns:api.example
fi
