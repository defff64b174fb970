#!/usr/bin/env bash
# Runs at generate-sources (see pom.xml), after the AARs are copied into target/aar/:
#  0. unpacks each AAR into target/aar/<artifact>/;
#  1. puts each AAR's classes.jar (and libs/*.jar) into target/classes, so that kotlinc, javac
#     and the tests find them on the class path;
#  2. runs Debian's aapt over src/main/res and every AAR's res/, making com.app.hero.ui.R and
#     each library's R (target/generated-sources/r) and the resource package that Robolectric
#     loads through com/android/tools/test_config.properties, with the app's assets (src/main/assets).
set -euo pipefail
base=${1:-$(pwd)}
target=$base/target
aar=$target/aar
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

for file in "$aar"/*.aar; do
  [ -f "$file" ] || continue
  dir=${file%.aar}
  [ -d "$dir" ] && [ "$dir" -nt "$file" ] || { rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$file" -d "$dir"
    # this aapt is older than the libraries: it knows <item type="id"> but not the <id> tag, takes
    # no format on a framework attr, and wants an id named before its first use (@+id)
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name "*.xml" -path "*/values*" -exec sed -i -E \
        -e 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$dir/res" -name "*.xml" -path "*/layout*" -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
  }
done

res_args=(-S "$base/src/main/res")
packages=()
for dir in "$aar"/*/; do
  [ -d "$dir" ] || continue
  for jar in "$dir"classes.jar "$dir"libs/*.jar; do
    [ -f "$jar" ] && { unzip -qqo "$jar" -x "META-INF/*" -d "$target/classes" 2>/dev/null || true; }
    # Kotlin finds a library's top-level functions (lifecycleScope, ...) through its .kotlin_module
    [ -f "$jar" ] && { unzip -qqo "$jar" "META-INF/*.kotlin_module" -d "$target/classes" 2>/dev/null || true; }
  done
  if [ -d "${dir}res" ] && [ -n "$(ls -A "${dir}res")" ]; then
    res_args+=(-S "${dir}res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${dir}AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  ${extra:+--extra-packages "$extra"} \
  -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" -A "$base/src/main/assets" \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.app.hero.ui
PROPS
