#!/bin/sh
# Unpacks the AARs Maven fetched (classes onto the class path), then builds R and the resource APK with aapt.
set -e
T=target; mkdir -p $T/classes $T/r
RES="-S src/main/res"; PKGS=""
for aar in $T/aar/*.aar; do
  d=$T/aar/$(basename $aar .aar); rm -rf $d; unzip -qo $aar -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes -x 'META-INF/*'; done
  if [ -d $d/res ]; then
    find $d/res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml $RES --extra-packages ${PKGS#:} -J $T/r -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/r -name R.java)
