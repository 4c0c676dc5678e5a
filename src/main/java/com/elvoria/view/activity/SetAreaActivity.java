/*
 * Shows one level of a country, province and city list read from the citys.xml asset, and drills
 * down by launching itself again. The "level" extra picks the list, and "region" and "province"
 * carry the choice made one level up. A tap at country level opens the province level. A province
 * with cities opens the city level for a result. A province without cities, or any city, ends the
 * chain with result code 2 and a province and city name. Each parent forwards code 2 from
 * onActivityResult and then finishes, so the levels close in turn back to the caller.
 */
package com.elvoria.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvoria.model.entity.Country;
import com.elvoria.model.entity.Province;
import com.elvoria.model.net.XmlParser;
import com.elvoria.view.BaseActivity;
import com.elvoria.view.custom.RegionItemView;
import com.telrivio.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SetAreaActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = "SetAreaActivity";
    private RelativeLayout leftButtonLayout;
    Button rightButton; 
    TextView titleText;
    private LinearLayout regionList;
    /**
     * Values match the countryLevel, provinceLevel and cityLevel constants below.
     */
    private int level = 0; // 代表当前的省市区等级数,0-country,1-province,2-city  
    private Country selectedCountry;
    private Province selectedProvince;  
    private ArrayList<String> cities = new ArrayList<String>();
    private ArrayList<Province> provinces = new ArrayList<Province>();
    private ArrayList<Country> countries ;
    private final int countryLevel = 0; 
    private final int provinceLevel = 1;
    private final int cityLevel = 2; 
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_area_layout);
		this.leftButtonLayout = (RelativeLayout) this
				.findViewById(R.id.rl_button_left);
		this.rightButton = (Button) this.findViewById(R.id.button_right);
		this.titleText = (TextView) this.findViewById(R.id.tv_title_center);
		
		this.regionList = (LinearLayout)findViewById(R.id.region_list);
		this.rightButton.setOnClickListener(this);
		this.leftButtonLayout.setOnClickListener(this);
		
		// The default of 1 means a caller that sends no extras sees the provinces of the first
		// country in the file.
		level = getIntent().getIntExtra("level", 1); // 默认获取省级数据
		
		selectedCountry = (Country) getIntent().getSerializableExtra("region");
		selectedProvince = (Province) getIntent().getSerializableExtra("province");
		
		//默认加载国家
		try {
			// Countries are parsed at every level so that a missing "region" extra falls back to
			// the first parsed country.
			countries = loadCountries();
			if (selectedCountry == null) {
				selectedCountry = countries.get(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		// 根据当前级别加载数据
		switch (level) {
		case countryLevel:
			try {
				countries = loadCountries();
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case provinceLevel:
			if (selectedCountry != null) {
				provinces = selectedCountry.getProvinceArray();
			}
			break;
		case cityLevel: 
			// 从省级进入才有市级列表
			if (selectedCountry != null && selectedProvince != null) {
				cities = selectedProvince.getCityArray();
			}
			break;

		default:
			break;
		}

		// 获取list和加入list项
		switch (level) {
		case countryLevel:
			// Country rows pass no name or province, because addRegionItem reads the country from
			// the list by index.
			for (int i = 0; i < countries.size(); i++) {
				addRegionItem(level,i, null, null);
			}
			break;
		case provinceLevel:
			for (int i = 0; i < provinces.size(); i++) {
				addRegionItem(level, i, provinces.get(i).getProvince(),
						provinces.get(i));
			}
			break;
		case cityLevel: 
			for (int i = 0; i < cities.size(); i++) {
				addRegionItem(level, i,cities.get(i), null);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void finish() {
        super.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_button_left:
		case R.id.button_left:
			this.finish();
			break;
		case R.id.button_right:
			Intent intent = new Intent(this, UserBaseInfoActivity.class);
			// Code 1 is not forwarded by a parent level's onActivityResult, which forwards only
			// code 2 but still finishes.
			setResult(1, intent);
			this.finish();
			break;
		}
	}

	/**
	 * 
	 * Description:添加项目
	 * 
	 * @param level
	 * @param i
	 * @param region
	 * @param province
	 */
	private void addRegionItem(int level, int i, String region, Province province) {
		// Builds one centered row and appends it to regionList. The arrow is hidden where no
		// deeper level exists: on provinces without cities and on every city.
		RegionItemView regionItem = new RegionItemView(this);
		regionItem.setGravity(Gravity.CENTER); 
		switch (level) {
		case countryLevel:
			Country country = countries.get(i);
			regionItem.nameText.setText(country.getCountry());
			countries.size();
			break;
		case provinceLevel:
			if (! province.isThreeLevelEnable()) {
				regionItem.arrowView.setVisibility(View.INVISIBLE);
			}
			provinces.size();
			regionItem.nameText.setText(region);
			break;
		case cityLevel: 
			cities.size();
			regionItem.arrowView.setVisibility(View.INVISIBLE);
			regionItem.nameText.setText(region);
			break;
		}

		regionList.addView(regionItem);
		regionItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 点击进入下一级界面
				Intent intent = new Intent(SetAreaActivity.this,  SetAreaActivity.class);
				// Branches on the activity's own level field. A country tap opens the next level
				// with openActivity, not for a result.
				switch (SetAreaActivity.this.level) {
				case countryLevel:
					intent.putExtra("level", 1);
					selectedCountry = countries.get(i);
					intent.putExtra("region", selectedCountry);
					openActivity(intent);
					break;
				case provinceLevel: 
					if (province != null) {
						if (province.isThreeLevelEnable()) {
							// The province is taken again from selectedCountry's array at index i.
							// This matches the row because the province list came from that same
							// array.
							intent.putExtra("level", 2);
							intent.putExtra("region", selectedCountry);
							intent.putExtra("province", selectedCountry
									.getProvinceArray().get(i));
							startActivityForResult(intent, 2);
						} else {
							// 没有下级，直接返回结果
							intent = new Intent(SetAreaActivity.this,UserBaseInfoActivity.class);
							// Here "province" holds the country name and "city" holds the province
							// name. For example, country "A" with a city-less province "B" returns
							// province=A, city=B.
							intent.putExtra("province", selectedCountry.getCountry());
							intent.putExtra("city",province.getProvince());
							setResult(2, intent);
							finish();
						}
					}
					break;
				case cityLevel:
					// At city level the result pairs the selected province's name with the tapped
					// row's text.
					intent = new Intent(SetAreaActivity.this,UserBaseInfoActivity.class);
					intent.putExtra("province", selectedProvince.getProvince());
					intent.putExtra("city", region);
					setResult(2, intent);
					finish();
					break;
				}
			}
		});
	}

	/**
	 * 从 assets 中的 citys.xml 解析国家、省、市列表
	 */
	private ArrayList<Country> loadCountries() throws IOException {
		// If the asset fails to open, the error is printed and an empty list is returned.
		// Otherwise three nested loops read the file. The outer loop takes each <country> start
		// tag until the </countrys> end tag. The middle loop gathers <province> entries until
		// </country>. The inner loop gathers <city> texts until the province's end tag. For
		// example, <country name="A"><province name="B"><city>C</city></province></country> gives
		// country A with province B, whose cities are [C].
		InputStream citysXML = null;
		ArrayList<Country> d = new ArrayList<Country>();
		try {
			citysXML = getAssets().open("citys.xml");
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (citysXML != null) {
			try {
			XmlParser xmlParserp = new XmlParser(citysXML);

			// 开始解析XML
			do {
				xmlParserp.next();
				// 读取国家标签
				if (xmlParserp.getEventType() == XmlPullParser.START_TAG
						&& xmlParserp.getName().equals("country")) {
					Country mCountry = new Country();
					mCountry.setCountry(xmlParserp.getAttribute("name"));
					// 表示开始解析省级数据
					ArrayList<Province> provinceArrays = new ArrayList<Province>();
					do {
						xmlParserp.next();
						String tagnamep = xmlParserp.getName();
						// Events with no name, such as text or whitespace, are skipped. In a
						// do-while(true) loop, continue just goes around again.
						if (tagnamep == null) {
							continue;
						}
						// 读取省份标签
						if (xmlParserp.getEventType() == XmlPullParser.START_TAG
								&& tagnamep.equals("province")) {
							// 表示省级数据开始，获取添加某省进入
							Province province = new Province();
							province.setProvince(xmlParserp.getAttribute("name"));
							
							// 表示开始解析市级数据
							ArrayList<String> cityArrays = new ArrayList<String>();
							do {
								xmlParserp.next();
								String tagnamec = xmlParserp.getName();
								if (tagnamec == null) {
									continue;
								}
								// 获取城市信息标签
								if (xmlParserp.getEventType() == XmlPullParser.START_TAG
										&& tagnamec.equals("city")) {
									// 获取某市信息
									String city = readText(xmlParserp);
									// Each <city> element read here, even an empty one, adds its
									// text and marks the province as having a city level.
									if (city != null) {
										province.setThreeLevelEnable(true);
										cityArrays.add(city);
									}
								} else if (tagnamec.equals("province")) {
									// 表示省级解析信息结束,结束
									province.setCityArray(cityArrays);
									break;
								}
							} while (true);
							provinceArrays.add(province);
						} else if (xmlParserp.getEventType() == XmlPullParser.END_TAG
								&& tagnamep.equals("country")) {
							// 该国已经解析完，加入列表
							mCountry.setProvinceArray(provinceArrays);
							d.add(mCountry);
							break;
						}
					} while (true);
				} else if (xmlParserp.getEventType() == XmlPullParser.END_TAG
						&& xmlParserp.getName().equals("countrys")) {
					// 解析文件结束
					break;
				}
			} while (true);
			} finally {
				citysXML.close();
			}
		}
		return d;
	}

	/**
	 * 读取当前标签内的文本，直到再次遇到同名标签
	 */
	private static String readText(XmlParser parser) throws IOException {
		int eventType;
		// Reads events after the current start tag and appends all TEXT content until the next
		// event with the same name, normally the closing tag. So <city>Foo</city> returns "Foo".
		// Text events have no name, so they never stop the loop.
		String tagName = parser.getName();
		StringBuffer text = new StringBuffer("");
		do {
			eventType = parser.next();
			if (tagName.equals(parser.getName())) {
				break;
			}
			if (eventType == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		} while (true);
		return text.toString();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
    	// A code 2 result is passed up unchanged. This level finishes whatever code came back, so
    	// returning from a child also closes it.
    	if (resultCode == 2) {
    		setResult(2, data);
    	}
        super.onActivityResult(requestCode, resultCode, data);
        this.finish();
    }

}
