#!/bin/sh
# Run by Maven at generate-sources: unpacks the library AARs that Maven copied to target/aar and
# target/aar-test, makes R and the resource package with Debian's aapt, and writes the file that
# tells Robolectric where they are.
set -e
t=target
rm -rf $t/aars
mkdir -p $t/aars/ids/values $t/generated-sources/r $t/classes $t/test-classes/com/android/tools
res=""
pkgs=""
for a in $t/aar/*.aar $t/aar-test/*.aar; do
  d=$t/aars/$(basename $a .aar)
  unzip -qo $a -d $d
  case $a in */aar-test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
  for j in $d/classes.jar $d/libs/*.jar; do
    [ -f $j ] && unzip -qo $j -d $out
  done
  if [ -d $d/res ]; then
    # aapt v1 reads neither <id name="N"/> nor a format on an android: attribute
    find $d/res -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g;
      s#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
  fi
done
# every id the libraries declare, since their layouts refer to some before they define them
{
  echo '<resources>'
  cat $t/aars/*/R.txt | awk '$2 == "id" { print "<item type=\"id\" name=\"" $3 "\"/>" }' | sort -u
  echo '</resources>'
} > $t/aars/ids/values/ids.xml
m=src/main/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $m \
  -S src/main/res $res -S $t/aars/ids -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r --extra-packages ${pkgs#:} -F $t/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=c.hiep.vncalculator\n' \
  "$PWD/$m" "$PWD/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
