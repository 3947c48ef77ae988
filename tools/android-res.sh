#!/usr/bin/env bash
# Prepare AAR dependencies for a plain Maven build and compile Android resources with
# Debian's aapt (v1), for Robolectric's binary resources mode.
#
# usage: android-res.sh AAR_FILES_DIR WORK_DIR CLASSES_DIR MANIFEST RES_DIR ASSETS_DIR GEN_DIR APK_OUT
#   AAR_FILES_DIR  the .aar files (maven-dependency-plugin copy-dependencies, includeTypes=aar)
#   WORK_DIR       each AAR is unzipped into WORK_DIR/<file name without .aar>/
#   CLASSES_DIR    classes.jar (and libs/*.jar) of every AAR are unzipped here (target/classes),
#                  which puts them on the compile and test classpath
#   MANIFEST       the app's AndroidManifest.xml (library manifests are not merged)
#   RES_DIR        the app's res/
#   ASSETS_DIR     the app's assets/ (may be missing)
#   GEN_DIR        R.java for the app package and for every library package that has resources
#   APK_OUT        the resources apk (resources.arsc + compiled xml + assets) Robolectric loads
# env: AAPT (default aapt), ANDROID_FRAMEWORK_RES (default Debian's framework-res.apk, API 29)
set -euo pipefail
AARS=$1 WORK=$2 CLASSES=$3 MANIFEST=$4 RES_DIR=$5 ASSETS_DIR=$6 GEN_DIR=$7 APK_OUT=$8
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
for tool in "$AAPT" unzip; do
  command -v "$tool" >/dev/null || { echo "android-res.sh: '$tool' not found: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$WORK"; mkdir -p "$WORK" "$CLASSES"
res_args=(-S "$RES_DIR")   # the app's own res/ comes first and wins over the libraries
pkgs=()
while IFS= read -r aar; do
  d="$WORK/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$CLASSES"; fi
  done
  if [ -d "$d/res" ]; then
    # aapt v1 does not know two forms that AGP/aapt2 accept in library values: rewrite them
    #  <id name="x"/>  ->  <item type="id" name="x"/>
    #  <attr format="float" name="android:foo"/> inside declare-styleable -> <attr name="android:foo"/>
    #  <dimen name="x">30%</dimen>  ->  <item name="x" type="dimen" format="fraction">30%</item>
    find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e '
      s{<id\s+name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<id\s+name="([^"]*)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?\sname="android:)}{$1$2}g;
      s{(<attr\b[^>]*?\sname="android:[^"]*")\s+format="[^"]*"}{$1}g;
      s{<dimen\s+name="([^"]*)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    ' {} +
    #  android:foo="@id/x" in layouts/menus/xml: aapt v1 fails on ids declared later in the
    #  file (forward references); "@+id/x" means the same and is accepted
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec perl -pi -e 's{="\@id/}{="\@+id/}g' {} +
    #  <macro name="m">value</macro> (aapt2, material >= 1.6) is expanded: @macro/m -> value
    if grep -rqs '<macro ' "$d/res"; then
      find "$d/res" -name '*.xml' -print0 | xargs -0 perl -0777 -i -e '
        my (%m, %txt);
        for my $f (@ARGV) { local $/; open my $h, "<", $f or die; $txt{$f} = <$h>;
          $m{$1} = $2 while $txt{$f} =~ m{<macro\s+name="([^"]+)"\s*>([^<]*)</macro>}g; }
        for my $f (@ARGV) { my $t = $txt{$f};
          $t =~ s{^[ \t]*<macro\s+name="[^"]+"\s*>[^<]*</macro>[ \t]*\n?}{}mg;
          $t =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : die "undefined macro $1 in $f\n"}ge;
          next if $t eq $txt{$f}; open my $h, ">", $f or die; print $h $t; close $h; }'
    fi
    res_args+=(-S "$d/res")
  fi
  # a library that ships R.txt references its own R class: generate one for its package
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$p" ]; then pkgs+=("$p"); fi
  fi
done < <(find "$AARS" -maxdepth 1 -name '*.aar' | LC_ALL=C sort)
include_args=(-I "$FRAMEWORK")
asset_args=()
[ -d "$ASSETS_DIR" ] && asset_args=(-A "$ASSETS_DIR")
rm -rf "$GEN_DIR"; mkdir -p "$GEN_DIR" "$(dirname "$APK_OUT")"
# 
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${include_args[@]}" "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN_DIR" --output-text-symbols "$(dirname "$APK_OUT")" \
  -F "$APK_OUT" 2> >(grep -v 'ResourceType W .*\(entry count inconsistent\|is beyond type entryCount\)' >&2)

# One resource table for app + libraries (as AGP does for an app), so every library R class has
# the app's ids. Instead of aapt's --extra-packages (a full copy of R.java per library, ~2 MB
# each), each library gets a small R whose nested classes extend the app's: the JVM resolves
# androidx.appcompat.R$attr.actionBarSize to the field inherited from <app>.R$attr.
app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
app_r="$GEN_DIR/${app_pkg//.//}/R.java"
sed -i 's/public static final class \([a-z]*\) {/public static class \1 {/' "$app_r"
types=$(sed -n 's/^    public static class \([a-z]*\) {.*/\1/p' "$app_r")
for p in $(printf '%s\n' "${pkgs[@]}" | LC_ALL=C sort -u); do
  [ "$p" = "$app_pkg" ] && continue
  f="$GEN_DIR/${p//.//}/R.java"; mkdir -p "$(dirname "$f")"
  {
    echo "/* generated by android-res.sh: resource ids of $p live in $app_pkg.R */"
    echo "package $p;"
    echo "public final class R {"
    echo "  private R() {}"
    for t in $types; do echo "  public static final class $t extends $app_pkg.R.$t { private $t() {} }"; done
    echo "}"
  } > "$f"
done
