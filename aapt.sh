# Unpacks the AARs that Maven copied (their classes into target/classes) and has aapt make R and the resource apk.
set -e
cd target
mkdir -p classes r
for a in aar/*.aar
do
	d=${a%.aar}
	unzip -qo $a -d $d
	unzip -qo $d/classes.jar -d classes
	[ -d $d/res ] && S="$S -S $d/res"
	P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
grep -rl --include=*.xml '<id name=' aar | xargs -r sed -i 's/<id name=/<item type="id" name=/'
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
	-I /usr/share/android-framework-res/framework-res.apk -J r -F resources.ap_ --extra-packages ${P#:}
