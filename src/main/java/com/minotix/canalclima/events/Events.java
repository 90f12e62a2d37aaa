/*
 * Groups payload classes that have only public fields and no methods. Whoever creates one sets the
 * fields and whoever receives it reads them directly. updateDateMap has no fields, so its type
 * alone is the whole message.
 */
package com.minotix.canalclima.events;

import android.view.View;

import com.minotix.canalclima.VO.HomeClimate;
import com.minotix.canalclima.VO.SearchCityVO;

import org.json.JSONArray;

public class Events {
	
	public static class ChangeUnity{
		public int unity;
	}
	
	public static class updateLikeAlerts{
		public boolean isFirst;
		public int deAcuerdo;
		public int desAcuerdo;
		public String idAlert;
		public boolean isLike;
		public int pos;
	}
	
	public static class updateListType{
		public String idType;
		public String nameType;
		public boolean intensity;
		public int subTypes;
		/**
		 * Carries a live View reference along with the type data.
		 */
		public View typeView;
	}
	
	public static class updateListDaysWeather{
		public JSONArray jArray;
	}
	
	public static class updateSeeMap{
		public int from;
		public int positionAlert;
	}
	
	public static class updateDateMap{
		
	}
	public static class updateDateHome{
		public String codeCity;
		public String nombre;
		public int from;
		public HomeClimate climate;
	}
	
	public static class updateFavoriteCity{
		public SearchCityVO city;
		public int favorite;
		public boolean from;
		public int pos;
	}
}
