#!/usr/bin/env bash
# Android side of the build (Maven's generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class paths, lets aapt make R and target/resources.ap_ from the manifest and
# the resources, tells Robolectric where they are, and makes the replacement server's TLS key.
# $1: the project's own R packages (colon separated); $2: the loopback address of the replacement server.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=$base/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"

unpack() { # $1 folder of .aar files, $2 class output folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$t/aar/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && (cd "$dir" && jar xf "$aar")
      for jarfile in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$jarfile" ] && (cd "$2" && jar xf "$jarfile")
      done
    fi
    echo "$dir"
  done
  rm -rf "$2/META-INF/MANIFEST.MF" "$2/module-info.class" "$2/META-INF/versions"
}
main_dirs=$(unpack "$t/aars/main" "$t/classes")
unpack "$t/aars/test" "$t/test-classes" > /dev/null

res_args=(-S src/main/res)
packages=$1
for dir in $main_dirs; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" --extra-packages "$packages"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.auto98.bdxxx
PROPS

# The hosts file that the test and start JVMs resolve the app's host names with.
sed "s/^127\.0\.0\.1\s/${2:-127.0.0.1} /" stubs/hosts > "$t/hosts"

# The replacement server's certificate, for every host name in stubs/hosts, and a trust store holding it.
if [ ! -f "$t/stub-trust.p12" ] || [ stubs/hosts -nt "$t/stub-trust.p12" ]; then
  rm -f "$t/stub-tls.p12" "$t/stub-trust.p12"
  san=$(grep -v '^#' stubs/hosts | tr -s ' \t' '\n' | grep -v '^127\.' | sed '/^$/d; s/^/dns:/' | paste -sd, -)
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub -ext "SAN=$san" \
    -keystore "$t/stub-tls.p12" -storetype PKCS12 -storepass changeit -keypass changeit > /dev/null
  keytool -exportcert -alias stub -keystore "$t/stub-tls.p12" -storepass changeit -file "$t/stub.cer" > /dev/null
  keytool -importcert -noprompt -alias stub -file "$t/stub.cer" -keystore "$t/stub-trust.p12" \
    -storetype PKCS12 -storepass changeit > /dev/null
fi
