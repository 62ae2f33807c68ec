#!/usr/bin/env bash
# Android part of the build, run by Maven before compiling: unpacks the AARs that Maven copied
# (their classes go to target/classes), compiles every res folder with aapt2 and links them into
# one resource table with the committed library R ids kept, writes the app's R.java and the
# test_config.properties through which Robolectric finds the table and the manifest.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
out=$target/aapt
rm -rf "$out"
mkdir -p "$out/flat" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$out/aar/$name
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$out/app.zip"

# The committed library R files hold fixed ids (in declarations and static blocks): the linked
# table keeps each of them.
for r in "$base"/src/main/java/com/amazon/tv/*/R.java; do
  awk '/class [a-z]+ *\{/ { match($0, /class [a-z]+/); type = substr($0, RSTART + 6, RLENGTH - 6) }
       /[A-Za-z0-9_]+ *= *(0x[0-9a-fA-F]+|[0-9]+) *;/ && type != "styleable" {
         name = $0; sub(/ *=.*/, "", name); sub(/.* /, "", name)
         id = $0; sub(/.*= */, "", id); sub(/ *;.*/, "", id)
         if (id !~ /^0x/) id = sprintf("0x%08x", id)
         print "com.amazon.tv.notificationcenter:" type "/" name " = " id }' "$r"
done | sort -u > "$out/stable-ids.txt"

aapt2 link -o "$out/resources.apk" -I /usr/share/android-framework-res/framework-res.apk \
  --manifest "$base/src/main/AndroidManifest.xml" --java "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" --stable-ids "$out/stable-ids.txt" \
  --auto-add-overlay "$out"/flat/*.zip -R "$out/app.zip"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.amazon.tv.notificationcenter
PROPS
