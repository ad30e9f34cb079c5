#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved (paths listed in aars-main.txt / aars-test.txt, in Maven's order)
# onto the class path and runs aapt to make R.java and the resources .ap_ that Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" | grep -v '^$' || true; }
main_list=$(read_list "$target/aars-main.txt")
test_list=$(read_list "$target/aars-test.txt")

unpack() { # aar, classes dir
    local aar="$1" out="$2" dir
    dir="$aars/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    rm -f "$out/module-info.class"
    echo "$dir"
}

res_args=(); packages=()
for aar in $main_list; do
    dir=$(unpack "$aar" "$target/classes")
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
    fi
done
for aar in $test_list; do
    case " $main_list " in *" $aar "*) continue ;; esac
    unpack "$aar" "$target/test-classes" > /dev/null
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"
