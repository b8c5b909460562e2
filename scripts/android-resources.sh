#!/usr/bin/env bash
# Android build steps Maven lacks: unpacks the AAR libraries onto the class paths, compiles the app's
# resources with Debian's aapt into R classes and the resource package that Robolectric reads.
# Called by Maven in generate-sources with the build directory as its argument.
set -euo pipefail
T=${1:-target}
FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
    apt-get install -y -qq aapt android-framework-res >/dev/null 2>&1 ||
        { apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null; }
fi
mkdir -p "$T/classes" "$T/test-classes" "$T/aar" "$T/generated-sources/r" "$T/generated-sources/java" \
    "$T/generated-test-resources/com/android/tools" "$T/aapt"

# The committed Java sources (BuildConfig, Room's generated _Impl classes, a library R) go to javac.
for f in $(cd src/main/java && find . -name '*.java'); do
    mkdir -p "$T/generated-sources/java/$(dirname "$f")"
    cp -p "src/main/java/$f" "$T/generated-sources/java/$f"
done

# @Parcelize: the published plug-in is built for the relocated compiler; map it back for Maven's.
python3 scripts/unembed-plugin.py "$T/plugins/kotlin-parcelize-compiler.jar" "$T/plugins/parcelize.jar"

unpack() { # aar, classes dir
    local name; name=$(basename "$1" .aar)
    local d="$T/aar/$name"
    if [ ! -f "$d.done" ]; then
        rm -rf "$d"; mkdir -p "$d" && unzip -qo "$1" -d "$d"
        if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$2"; fi
        for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi; done
        if [ -d "$d/res" ]; then # aapt v1 reads neither of these aapt2-era forms
            { grep -rl '<id name=' "$d/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
            { grep -rl 'declare-styleable' "$d/res" || true; } | xargs -r sed -i -E \
                's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g'
        fi
        touch "$d.done"
    fi
    return 0
}
for a in "$T"/aars/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aars/test/*.aar; do
    [ -f "$T/aars/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"
done

RES=(-S src/main/res)
for a in "$T"/aars/main/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" "${ASSETS[@]}" -I "$FW" \
    -J "$T/generated-sources/r" --output-text-symbols "$T/aapt" -F "$T/resources.ap_"
python3 scripts/library-r.py "$T"

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_resources=$(pwd)/src/main/res
android_merged_assets=$(pwd)/src/main/assets
android_resource_apk=$(realpath "$T")/resources.ap_
android_custom_package=com.example.rifeprojectv2
PROPS
