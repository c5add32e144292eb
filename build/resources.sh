# Unpacks the support AARs and makes R and target/resources.ap_ with Debian's aapt (see README).
set -e
t=target; mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-res
res=""
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar)
  unzip -p "$a" classes.jar > $t/aar/$n.jar
  case $n in androidx.test.*) unzip -qo $t/aar/$n.jar -d $t/test-classes || [ $? = 11 ]; continue ;; esac
  unzip -qo $t/aar/$n.jar -d $t/classes || [ $? = 11 ]
  if unzip -l "$a" 'res/*' >/dev/null 2>&1; then unzip -qo "$a" 'res/*' -d $t/aar-res/$n; res="$res -S $t/aar-res/$n/res"; fi
done
pkgs=android.support.v7.appcompat:android.support.compat:com.android.thinkive.framework:com.jalvirex.mobile.account
pkgs=$pkgs:com.jalvirex.fxc.open.base:com.jalvirex.framework.support:com.jalvirex.fxc.tchat:com.jalvirex.evsavel
pkgs=$pkgs:com.jalvirex.onewayvideo:com.jalvirex.faceliceness:jalvirex.websdk:dalravex.cardrec:com.jalvirex.account.v4.android.ui
pkgs=$pkgs:com.android.thinkive.viewlibrary:com.android.thinkive.gesturelock
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages $pkgs $assets \
  -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
a=""; [ -d src/main/assets ] && a="android_merged_assets=$PWD/src/main/assets"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.jalvirex.mobile.account_cjcl\n%s\n' \
  "$PWD/$t/resources.ap_" "$PWD/src/main/AndroidManifest.xml" "$a" > $t/test-classes/com/android/tools/test_config.properties
