/*
 * Keeps an in-memory list of Bullet items plus three text sizes derived from the screen height,
 * and getTextSize maps any index outside the TEXT_SIZE constants to the middle size.
 */
package smc.ng.activity.player.data;

import android.content.Context;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import smc.ng.data.pojo.Bullet;

public class BarrageData {
	
	public static final int TEXT_SIZE_BIG = 0;
	public static final int TEXT_SIZE_MIDDLE = 1;
	public static final int TEXT_SIZE_SMALL = 2;
	public static final int TEXT_LOCATION_RANDOM = 0;
	public static final int TEXT_LOCATION_TOP = 1;
	public static final int TEXT_LOCATION_MIDDLE = 2;
	public static final int TEXT_LOCATION_BOTTOM = 3;

	private ArrayList<Bullet> datas;
	private float[] textSize;

	public BarrageData(Context context) {
		datas = new ArrayList<Bullet>();
		textSize = new float[3];
		// Big is a sixteenth of the screen height minus 20, and each smaller size is three
		// quarters of the one above, so a 1920-pixel height gives 100, 75 and 56.25.
		textSize[TEXT_SIZE_BIG] = context.getResources().getDisplayMetrics().heightPixels/16f-20;
		textSize[TEXT_SIZE_MIDDLE] = textSize[TEXT_SIZE_BIG]*3/4f;
		textSize[TEXT_SIZE_SMALL] = textSize[TEXT_SIZE_MIDDLE]*3/4f;
	}

	public void addDatas() {
		Random random = new Random();
		// Times continue from the last bullet's time, and each of the 25 items adds 50 to 149, so
		// times keep rising across calls.
		long time = datas.isEmpty() ? 0 : datas.get(datas.size()-1).getTime();
    	for(int i=0;i<25;i++){
    		StringBuilder sb = new StringBuilder();
    		for(int j=0,length=random.nextInt(15)+1;j<length;j++){
    			sb.append(random.nextInt(10));
    		}
    		time += random.nextInt(100)+50;
    		// Text is 1 to 15 random digits, and the two trailing ints span 0..3 and 0..2.
    		Bullet text = new Bullet(sb.toString().trim(),
    				Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)),
    				random.nextInt(4), random.nextInt(3), time);
    		datas.add(text);
    	}
	}
	
	public void addData(Bullet data) {
		datas.add(data);
	}

	public List<Bullet> getDatas() {
		return datas;
	}

	public float getTextSize(int textSizeValue) {
		if (textSizeValue>=TEXT_SIZE_BIG 
				&& textSizeValue<=TEXT_SIZE_SMALL)
			return textSize[textSizeValue];
		return textSize[TEXT_SIZE_MIDDLE];
	}
	
	public void setTextSize(float size) {
		// Middle comes from size itself, not from big, so size 40 gives 30, 30 and 22.5.
		textSize[TEXT_SIZE_BIG] = size-10;
		textSize[TEXT_SIZE_MIDDLE] = size*3/4f;
		textSize[TEXT_SIZE_SMALL] = textSize[TEXT_SIZE_MIDDLE]*3/4f;
	}

}
