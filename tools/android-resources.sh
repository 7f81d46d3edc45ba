#!/usr/bin/env bash
# Android resource step for a Maven build without the Android SDK; exec-maven-plugin runs it at generate-sources.
#
#  1. unpacks every AAR that maven-dependency-plugin:build-classpath listed (in Maven's resolution order)
#     into target/android/aar/<groupId path>/<artifactId>/<version>/ (again only when the .aar is newer),
#     and rewrites in that copy the few things aapt2-era AARs contain that aapt v1 rejects;
#  2. copies the classes of each AAR (classes.jar and libs/*.jar) into target/classes, or into
#     target/test-classes for AARs that only the tests use (androidx.test:monitor, ...), so that javac and
#     surefire find them on their ordinary class paths;
#  3. runs Debian's aapt (v1) once over the app's res/ and every AAR's res/ (--auto-add-overlay; the app first,
#     so it wins), which writes the app's R.java, R.txt and the binary resource APK (resources.ap_);
#  4. writes an R.java for each AAR's package holding the symbols of that AAR's R.txt with the merged ids
#     (what the Android Gradle plugin does; aapt's --extra-packages would copy the whole table into every package);
#  5. writes com/android/tools/test_config.properties onto the test class path: Robolectric reads it to find
#     the merged manifest and the resource APK (binary resources mode).
#
# usage: android-resources.sh <project.basedir> <project.build.directory> <R package> <local repository>
# env:   AAPT (default aapt), ANDROID_FRAMEWORK_RES (default Debian's framework-res.apk)
set -euo pipefail

basedir=$1
target=$2
app_package=$3
local_repo=$4

aapt=${AAPT:-aapt}
framework_res=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
manifest=$basedir/src/main/AndroidManifest.xml
app_assets=$basedir/src/main/assets

work=$target/android
gen=$target/generated-sources/aapt
classes=$target/classes
test_classes=$target/test-classes

for tool in "$aapt" unzip sed awk; do
  command -v "$tool" >/dev/null || { echo "android-resources: $tool not found (apt-get install aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$framework_res" ] || { echo "android-resources: $framework_res missing (apt-get install android-framework-res)" >&2; exit 1; }
mkdir -p "$work/aar" "$classes" "$test_classes/com/android/tools"

# Lists written by maven-dependency-plugin:build-classpath (':'-separated absolute paths of .aar files).
read_list() { if [ -s "$1" ]; then tr ':' '\n' < "$1" | sed '/^$/d'; fi; }
mapfile -t main_aars < <(read_list "$work/aars-main.txt")
mapfile -t all_aars < <(read_list "$work/aars-all.txt")

aapt1_compat() { # <res dir>: rewrite in place what aapt v1 rejects but aapt2 accepts
  [ -d "$1" ] || return 0
  # values: <id name="x"/> -> <item type="id" name="x"/>; no format="..." on android: attributes in styleables
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
    -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g'
  # layouts etc.: aapt v1 does not look ahead for ids declared further down the file: @id/x -> @+id/x
  find "$1" -name '*.xml' -type f ! -path '*/values*/*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

unpack() { # <aar>: unpack it once (again when the .aar is newer than the stamp); prints the folder
  local aar=$1 rel dir
  rel=${aar#"$local_repo"/}
  dir=$work/aar/${rel%/*}
  if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    aapt1_compat "$dir/res"
    touch "$dir/.unpacked"
  fi
  echo "$dir"
}

copy_classes() { # <unpacked aar> <class folder>
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

# The app's own res/ goes through the same rewrites, in a copy.
rm -rf "$work/res" && cp -r "$basedir/src/main/res" "$work/res" && aapt1_compat "$work/res"

declare -A is_main=() lib_rtxt=()
res_args=(-S "$work/res")
asset_args=()
if [ -d "$app_assets" ]; then asset_args+=(-A "$app_assets"); fi

for aar in "${main_aars[@]}"; do
  is_main[$aar]=1
  dir=$(unpack "$aar")
  copy_classes "$dir" "$classes"
  if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
  if [ -d "$dir/assets" ]; then asset_args+=(-A "$dir/assets"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ] && [ "$pkg" != "$app_package" ] && [ -f "$dir/R.txt" ]; then
    lib_rtxt[$pkg]="${lib_rtxt[$pkg]:-} $dir/R.txt"
  fi
done

for aar in "${all_aars[@]}"; do
  if [ -n "${is_main[$aar]:-}" ]; then continue; fi
  copy_classes "$(unpack "$aar")" "$test_classes"
done

rm -rf "$gen" && mkdir -p "$gen"
apk=$work/resources.ap_
"$aapt" package -f -m \
  --auto-add-overlay \
  -M "$manifest" \
  -I "$framework_res" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --custom-package "$app_package" \
  --output-text-symbols "$work" \
  -J "$gen" \
  -F "$apk"

# R.java of each library package: the names of its R.txt, the values of the merged R.txt.
for pkg in "${!lib_rtxt[@]}"; do
  out=$gen/${pkg//.//}/R.java
  mkdir -p "${out%/*}"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    FNR == NR { merged[$2 " " $3] = $0; next }
    {
      key = $2 " " $3
      if (!(key in merged) || (key in seen)) next
      seen[key] = 1
      line = merged[key]; value = line; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
      split(line, f, " ")
      if (!(f[2] in body)) order[++ntypes] = f[2]
      body[f[2]] = body[f[2]] "    public static final " f[1] " " f[3] " = " value ";\n"
    }
    END {
      print "/* Generated by tools/android-resources.sh from R.txt files. */"
      print "package " pkg ";\n\npublic final class R {"
      for (i = 1; i <= ntypes; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
      print "}"
    }' "$work/R.txt" ${lib_rtxt[$pkg]} > "$out"
done

# Packages of the program's own code that read the app's table under another name (library-module R and
# ButterKnife's R2): each gets a copy of the app's R.
for extra in com.garleria.base.R com.garleria.base.R2 com.tencent.qcloud.tuikit.tuichat.R; do
  pkg=${extra%.*} cls=${extra##*.}
  mkdir -p "$gen/${pkg//.//}"
  sed -e "s/^package $app_package;/package $pkg;/" -e "s/public final class R {/public final class $cls {/" \
    "$gen/${app_package//.//}/R.java" > "$gen/${pkg//.//}/$cls.java"
done

cat > "$test_classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$apk
android_custom_package=$app_package
EOF

echo "android-resources: ${#main_aars[@]} AARs (+$(( ${#all_aars[@]} - ${#main_aars[@]} )) test-only), $(( ${#res_args[@]} / 2 )) res folders, R for $(( ${#lib_rtxt[@]} + 1 )) packages -> $apk"
