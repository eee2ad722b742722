#!/bin/bash
# Unpacks the AARs that Maven copied to <target>/aar, puts their classes on the class path and
# generates R and the resource package with Debian's aapt (see README).
set -e
T=$1
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aar-test-classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for scope in main test; do
	out=$T/classes; [ $scope = test ] && out=$T/aar-test-classes
	for aar in "$T"/aar/$scope/*.aar; do
		[ -e "$aar" ] || continue
		[ $scope = test ] && [ -e "$T/aar/main/$(basename "$aar")" ] && continue
		d=$T/aar/x/$(basename "$aar" .aar)
		mkdir -p "$d" && unzip -qo "$aar" -d "$d"
		for jar in "$d"/classes.jar "$d"/libs/*.jar; do
			[ -e "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
		done
		if [ $scope = main ]; then
			[ -d "$d/res" ] && res+=(-S "$d/res")
			pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
		fi
	done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
	--extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=es.zalmedex.MediaCast
PROPS
