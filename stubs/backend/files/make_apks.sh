#!/bin/bash
# Rebuilds the small APK files the stand-in serves (FileApi): one per game of data/games.json, named
# game_<id>.apk with the game's "package", and xyapp_update.apk, the app's newer version (package
# com.fenranex.xyapp, the newest of data/download.json's app_versions), signed with update.keystore (by
# apksigner, v1-v3, where Debian's apksigner is installed; else JAR signing by the JDK's jarsigner).
# Each is a manifest and one launcher activity entry, packed by Debian's aapt; no code.
set -e
cd "$(dirname "$0")"
tmp=$(mktemp -d)
make_apk() { # package versionCode versionName label out
    cat > "$tmp/AndroidManifest.xml" <<XML
<?xml version="1.0" encoding="utf-8"?>
<manifest xmlns:android="http://schemas.android.com/apk/res/android"
    package="$1" android:versionCode="$2" android:versionName="$3">
    <uses-sdk android:minSdkVersion="19" android:targetSdkVersion="33" />
    <application android:label="$4">
        <activity android:name=".MainActivity" android:exported="true">
            <intent-filter>
                <action android:name="android.intent.action.MAIN" />
                <category android:name="android.intent.category.LAUNCHER" />
            </intent-filter>
        </activity>
    </application>
</manifest>
XML
    rm -f "$5"
    aapt package -f -M "$tmp/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk -F "$5"
}
python3 -c '
import json
for g in json.load(open("../data/games.json", encoding="utf-8"))["games"]:
    print(g["id"], g["package"])
' | while read id pkg; do
    make_apk "$pkg" 1 1.0 "game $id" "game_$id.apk"
done
read vc vn < <(python3 -c '
import json
v = max(json.load(open("../data/download.json", encoding="utf-8"))["app_versions"], key=lambda v: int(v["version_code"]))
print(v["version_code"], v["version_name"])
')
make_apk com.fenranex.xyapp "$vc" "$vn" xyapp "xyapp_update.apk"
[ -f update.keystore ] || keytool -genkeypair -keystore update.keystore -storepass xyapp1 -keypass xyapp1 \
    -alias xyapp -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=xyapp" >/dev/null 2>&1
if command -v apksigner >/dev/null; then
    apksigner sign --ks update.keystore --ks-pass pass:xyapp1 --ks-key-alias xyapp --v4-signing-enabled false \
        xyapp_update.apk
else
    jarsigner -keystore update.keystore -storepass xyapp1 -digestalg SHA-256 -sigalg SHA256withRSA \
        xyapp_update.apk xyapp >/dev/null
fi
rm -rf "$tmp"
