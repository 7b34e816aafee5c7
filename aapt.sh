# Unpacks the AARs that Maven copied, puts their classes into target/classes, and compiles all
# resources with Debian's aapt: R.java for the app and each AAR package, target/app.ap_ for
# Robolectric.
set -e
cd target
res= pkgs=
for aar in dependency/*.aar; do
  d=${aar%.aar}
  unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
# aapt v1 does not know aapt2's <id name=".."/> shorthand
sed -i 's/<id name=/<item type="id" name=/' dependency/*/res/values*/*.xml
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J generated-sources/r --extra-packages "${pkgs#:}" -F app.ap_
