#!/usr/bin/env bash
# Unpacks the aar and apklib dependencies that Maven copied into target/, then builds R and the
# resource table with aapt. Run by exec-maven-plugin at generate-sources, from the project root.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/ptr-src" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/ptr-src" "$T/generated-sources/r"
res_args=()
packages=()

unpack() { # file, classes dir
    local f=$1 dir=$T/aar-x/$(basename "$1")
    mkdir -p "$dir"
    unzip -qo "$f" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
    if [ -d "$dir/src" ]; then
        (cd "$dir/src" && find . -name '*.java' ! -name 'PullToRefreshWebView*' -exec cp --parents {} "../../../ptr-src/" \;)
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
}

for f in "$T"/aars/*; do unpack "$f" "$T/classes"; done
for f in "$T"/test-aars/*.aar; do
    [ -e "$T/aars/$(basename "$f")" ] || unpack "$f" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"
