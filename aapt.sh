#!/bin/sh
# Run by maven-antrun-plugin in generate-sources, after maven-dependency-plugin copied every AAR to target/aars.
# 1. unpacks each AAR to target/aar/<group.artifact>/, its classes.jar (+ libs/*.jar) into target/classes
#    (androidx.test AARs, which Robolectric brings, into target/test-classes);
# 2. links src/main/res plus every AAR's res/ with Debian's aapt (v1), writing R.java for the app and for each
#    library package that has resources, and target/resources.ap_ (the resource table Robolectric loads).
#    play core-common's R is the first commit's own src/main/java/com/google/android/play/corecommon/R.java.
set -e
cd "$(dirname "$0")"
rm -rf target/aar; mkdir -p target/aar target/generated-sources/r target/classes target/test-classes
S= P=
for f in target/aars/*.aar; do
  d=target/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  case "$d" in */androidx.test.*) c=target/test-classes;; *) c=target/classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d $c; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    S="$S -S $d/res"
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ "$p" = com.google.android.play.corecommon ] || P="$P:$p"
  fi
done
# AAR resources are written for aapt2; turn them into aapt v1's dialect: no <id> shorthand,
# no format= on android: attrs, no forward @id references, no % in <dimen>; drop folders for API 30+.
rm -rf target/aar/*/res/*-v3[0-9]*
find target/aar -path '*/res/*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' -e 's/"@id\//"@+id\//g' \
  -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#g' {} +
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "${P#:}" -J target/generated-sources/r -F target/resources.ap_
