#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpacks the AARs that Maven copied to
# target/aar-files, puts their classes into target/classes, and links the resource table target/app.apk with
# Debian's aapt2 so that every id equals its value in the committed R.java.
# Usage: build/android-prepare.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
t=target
pkg=com.talvefen.app
mkdir -p $t/aars $t/classes $t/res-compiled $t/generated-sources/r

for aar in $t/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  [ -d $t/aars/$name ] || unzip -qo "$aar" -d $t/aars/$name
done

# AAR classes (classes.jar and libs/*.jar) go where javac and the tests find them.
for jar in $t/aars/*/classes.jar $t/aars/*/libs/*.jar; do
  if [ -f "$jar" ]; then unzip -qo "$jar" -d $t/classes; fi
done
rm -rf $t/classes/META-INF

# Stable ids: one line per entry of R.java, e.g. com.talvefen.app:string/app_name = 0x400b0000.
awk -v pkg=$pkg '
  /public static final class [a-z_]+ *\{/ { match($0, /class [a-z_]+/); type = substr($0, RSTART + 6, RLENGTH - 6); next }
  type != "styleable" && /public static final int [A-Za-z0-9_]+ *= *[0-9]+;/ {
    match($0, /int [A-Za-z0-9_]+/); name = substr($0, RSTART + 4, RLENGTH - 4)
    match($0, /= *[0-9]+/); id = substr($0, RSTART, RLENGTH); gsub(/[= ]/, "", id)
    printf "%s:%s/%s = 0x%08x\n", pkg, type, name, id
  }' src/main/java/com/talvefen/app/R.java > $t/stable-ids.txt

libs=()
extra=()
# appcompat last: its values override those of the libraries it builds on.
for dir in $(ls -d $t/aars/*/ | grep -v appcompat) $(ls -d $t/aars/*appcompat-v7/); do
  name=$(basename "$dir")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $t/res-compiled/$name.zip
    libs+=(-R $t/res-compiled/$name.zip)
    extra+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1))
  fi
done
aapt2 compile --dir src/main/res -o $t/res-compiled/app.zip

packages=$(IFS=:; echo "${extra[*]}")
aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml \
  --package-id 0x40 --allow-reserved-package-id --stable-ids $t/stable-ids.txt \
  --auto-add-overlay "${libs[@]}" -R $t/res-compiled/app.zip \
  --java $t/generated-sources/r ${packages:+--extra-packages $packages} -o $t/app.apk
# The host's strings (package 0x7f, ids of stubs/host-res/ids.txt), added at run time by the
# plugin framework stand-in.
aapt2 compile --dir stubs/host-res/res -o $t/res-compiled/host-res.zip
aapt2 link -I "$framework" --manifest stubs/host-res/AndroidManifest.xml \
  --stable-ids stubs/host-res/ids.txt -o $t/host-strings.apk $t/res-compiled/host-res.zip

# The committed R.java is the app's R; only the libraries' R classes are compiled.
rm -f $t/generated-sources/r/com/talvefen/app/R.java
