#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) from the project root, after
# dependency:copy-dependencies has put every AAR in target/aars.
#  1. unzips each AAR, and its classes.jar (and libs/*.jar) into target/classes;
#  2. rewrites <id name="x"/> in their values files to <item type="id" name="x"/> (aapt 1 form);
#  3. links src/main/res + every AAR's res with Debian's aapt into target/resources.ap_ and
#     writes R.java for the app and each AAR package into target/generated-sources/r;
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
set -euo pipefail

ROOT=$(pwd)
T="$ROOT/target"
AARS="$T/aars"
UNPACK="$T/aar-unpacked"
CLASSES="$T/classes"
RDIR="$T/generated-sources/r"
APP_PKG=com.my.ldnpy
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$ROOT/src/main/AndroidManifest.xml"
RES="$ROOT/src/main/res"
ASSETS="$ROOT/src/main/assets"

command -v aapt >/dev/null || { echo "aapt.sh: aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "aapt.sh: $FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$UNPACK" "$CLASSES" "$RDIR"
rm -rf "$UNPACK"/*

res_args=()
pkgs=()
shopt -s nullglob
for aar in "$AARS"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$UNPACK/$name"
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$CLASSES"; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    for f in "$dir"/res/values*/*.xml; do
      sed -i -E 's#<id +name="([^"]*)" */>#<item type="id" name="\1"/>#g; s#<id +name="([^"]*)" *></id>#<item type="id" name="\1"/>#g' "$f"
    done
    res_args+=(-S "$dir/res")
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
  fi
done

rm -f "$CLASSES"/module-info.class "$CLASSES"/META-INF/MANIFEST.MF "$CLASSES"/META-INF/*.SF "$CLASSES"/META-INF/*.RSA "$CLASSES"/META-INF/*.DSA

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
asset_args=()
[ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")

# R.java goes to a scratch folder first and is copied only when changed, so that
# an unchanged build does not make the compiler recompile everything.
scratch="$T/aapt-r"
rm -rf "$scratch"; mkdir -p "$scratch"
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J "$scratch" -M "$MANIFEST" -S "$RES" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" -F "$T/resources.ap_"
(cd "$scratch" && find . -name '*.java') | while read -r f; do
  mkdir -p "$(dirname "$RDIR/$f")"
  cmp -s "$scratch/$f" "$RDIR/$f" || cp "$scratch/$f" "$RDIR/$f"
done

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$MANIFEST
android_merged_assets=$ASSETS
android_custom_package=$APP_PKG
EOF
echo "aapt.sh: $(ls "$AARS"/*.aar | wc -l) AARs, R for $APP_PKG${extra:+:$extra}" | cut -c1-300
