#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) from the project directory.
# Input : target/aars/main/*.aar  (compile-scope AARs, copied by maven-dependency-plugin)
#         target/aars/test/*.aar  (test-scope AARs, e.g. Robolectric's androidx.test:monitor)
# Output: AAR classes unpacked into target/classes (main) and target/test-classes (test),
#         R.java for the app and for every AAR with resources in target/generated-sources/r,
#         compiled resources in target/resources.ap_ (loaded by Robolectric via test_config.properties).
set -euo pipefail

T=target
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes"

res_args=()
packages=()

unpack_aar() { # $1 = aar file, $2 = directory that receives its classes
    local aar=$1 dest=$2 dir j
    dir="$T/aar/$(basename "$aar" .aar)"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    fi
    for j in "$dir"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*'
    done
    return 0
}

for aar in "$T"/aars/main/*.aar; do
    unpack_aar "$aar" "$T/classes"
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
        packages+=("$pkg")
    fi
done

if compgen -G "$T/aars/test/*.aar" >/dev/null; then
    for aar in "$T"/aars/test/*.aar; do
        unpack_aar "$aar" "$T/test-classes"
    done
fi

extra=$(IFS=:; echo "${packages[*]}")
echo "aapt: ${#res_args[@]} resource args, extra packages: $extra"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -J "$T/generated-sources/r" \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" \
    -I "$FRAMEWORK_RES" \
    -F "$T/resources.ap_"
