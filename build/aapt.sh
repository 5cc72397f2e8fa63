#!/bin/bash
# Unpacks the AARs listed by maven-dependency-plugin:build-classpath, puts their classes on the
# class path (target/classes for main scope, target/test-classes for test-only AARs), links all
# resources with aapt into target/resources.ap_, generates R.java for the app and for every
# library package whose classes use their own R, and writes Robolectric's test_config.properties.
set -euo pipefail
T=${1:-target}
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
AAPT=${AAPT:-aapt}

rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

read_list() { [ -s "$1" ] && tr ':' '\n' < "$1" || true; }
mapfile -t MAIN < <(read_list "$T/aars-main.txt")
mapfile -t ALL < <(read_list "$T/aars-test.txt")

res_args=()
libpkgs=()
pkgs=()
unpack() { # aar, classes-dir
  local aar=$1 out=$2 d
  d="$T/aars/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$out" && unzip -p "$j" '*.class' >> "$T/aars/all-classes.bin"
  done
  echo "$d"
}
for aar in "${MAIN[@]}"; do
  d=$(unpack "$aar" "$T/classes")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 compatibility of AAR resources written for aapt2 (edits the unpacked copy only):
    #  <id name="x"/>                      -> <item type="id" name="x"/>
    #  <attr format="..." name="android:x"/> in a declare-styleable -> <attr name="android:x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    #  forward references to ids declared later in the same layout: "@id/x" -> "@+id/x"
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$d/res")
  fi
  libpkgs+=("$pkg")
done
# R is needed for a library package only if some library class references <pkg>/R$...
for pkg in "${libpkgs[@]}"; do
  if grep -qaF "${pkg//.//}/R\$" "$T/aars/all-classes.bin"; then pkgs+=("$pkg"); fi
done
for aar in "${ALL[@]}"; do
  case " ${MAIN[*]} " in *" $aar "*) continue;; esac
  unpack "$aar" "$T/test-classes" >/dev/null
done

extra=()
[ ${#pkgs[@]} -gt 0 ] && extra=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

set -x
"$AAPT" package -f -m --auto-add-overlay --no-crunch \
  -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK_RES" \
  -S src/main/res "${res_args[@]}" \
  "${assets[@]}" \
  -J "$T/generated-sources/r" "${extra[@]}" \
  -F "$T/resources.ap_"
set +x

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.valtefen.reporting
PROPS
