#!/usr/bin/env bash
# Build step called by pom.xml: unpacks the AARs that maven-dependency-plugin copied, puts their classes on the
# class paths, compiles the app's and their resources with aapt (R.java and target/resources.ap_), writes
# Robolectric's test_config.properties and makes the version-server stand-in's certificate for this machine.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

res=()
packages=()
for scope in main test; do
    for aar in "$T/aar-$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/$(basename "$aar" .aar)
        [ -d "$dir" ] && continue   # the test scope repeats the main AARs
        unzip -q -o "$aar" -d "$dir"
        out=$T/classes
        [ "$scope" = test ] && out=$T/test-classes
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
        done
        if [ "$scope" = main ] && [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
            # aapt-1 takes only the long form of an id item
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
            res+=(-S "$dir/res")
            packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_" -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.normelix.android
PROPS

# Self-signed certificate of the version-server stand-in (stubs/VersionServer.java) and a trust store holding it
if [ ! -f "$T/stub-truststore.p12" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=tablet-service.example \
        -ext SAN=dns:tablet-service.example -keystore "$T/stub-keystore.p12" -storetype PKCS12 -storepass changeit -keypass changeit
    keytool -exportcert -alias stub -keystore "$T/stub-keystore.p12" -storetype PKCS12 -storepass changeit -file "$T/stub.cer"
    keytool -importcert -noprompt -alias stub -file "$T/stub.cer" -keystore "$T/stub-truststore.p12" -storetype PKCS12 -storepass changeit
fi
