#!/bin/bash
# Build step run by Maven before compile: unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path (the build's output folder) and links the app's resources
# with each AAR's res/ into R and a resource apk with Debian's aapt.
# Arguments: AAR folder, R source folder, class output folder, resource apk.
set -euo pipefail
aars=$1 rdir=$2 classes=$3 apk=$4
cd "$(dirname "$0")"
mkdir -p "$rdir" "$classes"
res_args=() packages=()
for aar in "$aars"/*.aar; do
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$rdir" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$apk" --auto-add-overlay \
    ${extra:+--extra-packages "$extra"}
