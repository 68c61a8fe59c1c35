#!/usr/bin/env bash
# Does what the Android build tools would do for the tests: turns the SQL in db/ into the two
# bundled databases, packs res/, the assets and the manifest into a resource APK with aapt, and
# writes the test_config.properties through which Robolectric loads that APK.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$top/target}
rm -rf "$out/res" "$out/assets"
mkdir -p "$out/assets" "$out/test-classes/com/android/tools"
cp -r "$top/res" "$out/res"
mkdir -p "$out/res/raw"
sqlite3 "$out/res/raw/mathdb" < "$top/db/mathdb.sql"
sqlite3 "$out/assets/avataItem.sqlite" < "$top/db/avataItem.sql"
aapt package -f -M "$top/AndroidManifest.xml" -S "$out/res" -A "$out/assets" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/AndroidManifest.xml
android_custom_package=com.selnenix.qubemath
PROPS
# androidx.test:monitor, copied there by the dependency plugin, is an .aar: take out its classes.jar.
if [ -f "$out/monitor/monitor.aar" ]; then
    (cd "$out/monitor" && jar xf monitor.aar classes.jar)
fi
