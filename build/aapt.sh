#!/bin/sh
# From ../shared/android-build. Unpacks the AAR dependencies (copied to target/aar) and compiles the resources with aapt:
# their classes go to target/classes, R.java for the app and each library to target/generated-sources/r.
set -e
T=target
res="-S src/main/res"; pkgs=":com.renvozo.beautyplusme:com.renvozo.library.camera:com.renvozo.hwbusinesskit.core"
for aar in $T/aar/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" 'classes.jar' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -x 'META-INF/*' -d $T/classes
  if [ -d "$d/res" ]; then
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -A src/main/assets $res \
  ${pkgs:+--extra-packages ${pkgs#:}} -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_
