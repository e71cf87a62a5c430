#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#  $1 = project basedir, $2 = build dir, $3 = app package, $4 = aapt -I framework, $5 = paths left out of the build
# 1. Lays out <build dir>/src-included: links to src/main/java and stubs/libs, less the paths in $5; and
#    <build dir>/test-included: links to src/test/java, less the same paths (a test stands in its code's package).
# 2. Unpacks the AARs' classes onto the classpath and makes R.java (app + library packages) with Debian's aapt.
# 3. Writes Robolectric's test_config.properties.
set -euo pipefail
BASE="$1"; TARGET="$2"; PKG="$3"; FRAMEWORK="$4"; EXCLUDES="${5:-}"
AARS="$TARGET/aars"                 # filled by dependency:copy-dependencies (includeTypes=aar)
EXP="$TARGET/aar-exploded"
CLASSES="$TARGET/classes"
GEN="$TARGET/generated-sources/r"
SRC="$TARGET/src-included"
TESTSRC="$TARGET/test-included"
APK="$TARGET/resources.ap_"
rm -rf "$EXP" "$GEN" "$SRC" "$TESTSRC"; mkdir -p "$EXP" "$CLASSES" "$GEN" "$SRC" "$TESTSRC"

cp -rs "$BASE/src/main/java/." "$SRC/"
[ -d "$BASE/stubs/libs" ] && cp -rs "$BASE/stubs/libs/." "$SRC/"
[ -d "$BASE/src/test/java" ] && cp -rs "$BASE/src/test/java/." "$TESTSRC/"
for p in $EXCLUDES; do rm -rf "${SRC:?}/$p" "${TESTSRC:?}/$p"; done

[ -f "$FRAMEWORK" ] || { echo "android-res: $FRAMEWORK missing (apt-get install android-framework-res)" >&2; exit 1; }
RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for aar in "$AARS"/*.aar; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d="$EXP/$name"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 2>/dev/null || true
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$CLASSES" -x 'META-INF/MANIFEST.MF' 'module-info.class' 2>/dev/null || true; done
  if [ -d "$d/res" ]; then
    python3 "$BASE/tools/aar-res-fix.py" "$d/res"
    RES_ARGS+=(-S "$d/res")
  fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS+=("$p")
done
# the project's other R packages; com.cysavan.smartdevice.R and com.cysavan.cctalk.cloudrtc.R stand in the tree
PKGS+=(com.drasarex.inspection_module com.cysavan.imui com.cysavan.mediaengine com.cysavan.publiclib com.telrevo.basic com.wang.avi)
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$GEN" -F "$APK"

mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_resources=$BASE/src/main/res
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
echo "android-res: $(find "$SRC" -name '*.kt' -o -name '*.java' | wc -l) sources in the build, ${#PKGS[@]} R packages"
