/*
 * Keeps named presets in one text file under the save path, as a name line followed by a value
 * line for each preset. readPresets parses that file into an insertion-ordered map, and addPreset
 * reads the whole map, puts one entry and rewrites the whole file. writeInitialPresets first makes
 * sure the folder and file exist, then adds a fixed list of presets through addPreset.
 */
package com.fenrozo.snaptastic;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Utils {
	
	public static final boolean LITE_VERSION = false;
	
	/**
	 * Because put on a LinkedHashMap keeps an existing key in its old position, replacing a preset
	 * leaves its place in the file unchanged, while a new name is appended at the end.
	 */
	public static void addPreset(Context ctx, String name, String newPreset){
		LinkedHashMap<String,String> presets = readPresets(ctx);
		
		String oldPreset = presets.put(name, newPreset);
		// A missing old value counts as empty text, so adding a new name with an empty value
		// writes nothing.
		if (oldPreset==null) oldPreset = "";
		// Skips the rewrite when nothing changed; for example, writeInitialPresets on an already
		// seeded file leaves it untouched.
		if (oldPreset.equals(newPreset)) return;
		
		BufferedWriter presetWriter = null;
		File presetFile = new File(ctx.getString(R.string.savePath),ctx.getString(R.string.presets));
		
		try {
			// Passing false truncates the file, so it is rebuilt in full from the map rather than
			// appended to.
			presetWriter = new BufferedWriter(new FileWriter(presetFile, false));
			Iterator<Map.Entry<String, String>> i = presets.entrySet().iterator();
			while(i.hasNext()){
				Map.Entry<String, String> entry = i.next();
				// Names and values must not contain line breaks, or readPresets would pair the
				// later lines wrongly.
				presetWriter.write(entry.getKey()+"\n"+entry.getValue()+"\n");
			}
		}catch(IOException e){
			
		}finally{
			try{
				if(presetWriter!=null)	presetWriter.close();
			}catch(IOException e) {}
		}
	}
	
	/**
	 * Returns an empty map if the file is empty, or if it cannot be created because the folder is
	 * missing; a read error returns whatever entries were parsed before it.
	 */
	public static LinkedHashMap<String,String> readPresets(Context ctx){
		LinkedHashMap<String,String> presets = new LinkedHashMap<String,String>();
		BufferedReader presetReader = null;
		File presetFile = new File(ctx.getString(R.string.savePath),ctx.getString(R.string.presets));
		
		try {
			if(!presetFile.exists()) presetFile.createNewFile();
			presetReader = new BufferedReader(new FileReader(presetFile));
			String line;
			String name = "";
			int count = 0;
			// the file alternates a preset name line and a preset value line
			while((line=presetReader.readLine())!=null){
				// Even-numbered lines are names and odd-numbered lines are values, so the lines
				// "A", "x", "B" give {A=x}, and a trailing name without a value is dropped; a
				// repeated name keeps its first position but takes its last value.
				if((count++%2)==0){
					name = line;
				}else{
					presets.put(name, line);
				}
			}
		}catch(IOException e){
			
		}finally{
			try{
				if(null!=presetReader) presetReader.close();
			}catch(IOException e2) {}
		}
		return presets;
	}
	
	public static void writeInitialPresets(Context _ctx){
		File path = new File(_ctx.getString(R.string.savePath));
		// The folder must exist before createNewFile, which otherwise fails and is ignored here.
		if(!path.exists())
			path.mkdirs();
		File presetFile = new File(_ctx.getString(R.string.savePath),_ctx.getString(R.string.presets));
		// create the preset file if it does not exist
		if (!presetFile.exists()) {
			try {
				presetFile.createNewFile();
			} catch (IOException e1) {
			}
		}

		// Each call rereads and rewrites the file, so these fixed values replace any preset with
		// the same name, while presets with other names are kept.
		addPreset(_ctx,"Reset All","bd=0;br=128;ct=128;tp=128;tt=128;fl=0;cl=0;st=128;vn=0;rr=0;gg=0;bb=0;xx=0;co=0;cr=0;cr=0");
		addPreset(_ctx,"Bright","bd=0;br=171;ct=192;tp=140;tt=110;fl=181;cl=64;st=128;vn=55;co=0;cr=0");
		addPreset(_ctx,"Contrasty","bd=0;br=128;ct=255;tp=146;tt=121;fl=107;cl=64;st=128;vn=0;co=0;cr=0");
		addPreset(_ctx,"Vibrant","bd=0;br=155;ct=233;tp=161;tt=112;fl=255;cl=132;st=151;vn=0;rr=0;gg=0;bb=0;xx=0;co=0;cr=0");
		addPreset(_ctx,"HDR","bd=0;br=172;ct=70;tp=182;tt=108;fl=255;cl=150;st=157;vn=0;cr=0");
		addPreset(_ctx,"The 70s","bd=4;br=171;ct=255;tp=174;tt=95;fl=255;cl=64;st=128;vn=120;rr=13116722;gg=4311079;bb=2181819;xx=2040094;co=1;ac=16");
		addPreset(_ctx,"The 80s","bd=1;br=171;ct=255;tp=196;tt=91;fl=255;cl=64;st=132;vn=114;rr=15214868;gg=1755904;bb=1189849;xx=725284;co=1;cr=0");
		addPreset(_ctx,"Toy Cam (Warm)","bd=5;br=254;ct=255;tp=255;tt=45;fl=195;cl=52;st=128;vn=167;rr=15214868;gg=1755904;bb=1189849;xx=725284;co=1;ac=16");
		addPreset(_ctx,"Toy Cam (Cold)","bd=6;br=254;ct=255;tp=77;tt=163;fl=255;cl=52;st=160;vn=176;rr=15214868;gg=1755904;bb=1189849;xx=725284;co=1;ac=16");
		addPreset(_ctx,"High Contrast B&W","bd=5;br=235;ct=255;tp=123;tt=128;fl=60;cl=55;st=128;vn=116;rr=5066061;gg=9934743;bb=1842204;xx=1052688;co=1;ac=16");
		addPreset(_ctx,"Low Contrast B&W","bd=6;br=201;ct=44;tp=128;tt=128;fl=144;cl=129;st=128;vn=35;rr=5066061;gg=9934743;bb=1842204;xx=0;co=1;ac=16");
		addPreset(_ctx,"Dark B&W","bd=5;br=69;ct=255;tp=128;tt=0;fl=255;cl=125;st=255;vn=93;rr=5066061;gg=9934743;bb=1842204;xx=0;co=1;cr=0");
		addPreset(_ctx,"Holiday Snap","bd=4;br=212;ct=206;tp=214;tt=92;fl=255;cl=241;st=94;vn=191;rr=15214868;gg=1755904;bb=1189849;xx=725284;co=1;cr=0");
		addPreset(_ctx,"Cheapo Single-Use","bd=1;br=128;ct=255;tp=255;tt=101;fl=255;cl=116;st=255;vn=130;rr=13116722;gg=4311079;bb=2181819;xx=2040094;co=1;cr=0");
		addPreset(_ctx,"Science Fiction","bd=0;br=61;ct=255;tp=0;tt=206;fl=255;cl=116;st=0;vn=120;rr=15214868;gg=1755904;bb=1189849;xx=725284;co=1;cr=0");
		addPreset(_ctx,"Bizarre","bd=5;br=2;ct=239;tp=253;tt=32;fl=255;cl=0;st=128;vn=0;rr=15401072;gg=16574720;bb=40158;xx=0;co=1;ac=16");
		addPreset(_ctx,"Overexposed Film","bd=2;br=175;ct=185;tp=132;tt=107;fl=255;cl=199;st=128;vn=0;rr=15214868;gg=1755904;bb=1189849;xx=725284;co=1;cr=0");
		addPreset(_ctx,"Mauve","bd=3;br=142;ct=255;tp=255;tt=0;fl=132;cl=0;st=0;vn=122;rr=15214868;gg=1755904;bb=1189849;xx=725284;co=1;cr=0");
		addPreset(_ctx,"Sunset","bd=4;br=53;ct=255;tp=255;tt=84;fl=255;cl=0;st=182;vn=57;rr=13116722;gg=4311079;bb=2181819;xx=2040094;co=1;cr=0");
	}

}
