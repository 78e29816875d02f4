/*
 * Lists RabbitMQ virtual hosts through the management API path /api/vhosts and reduces each entry
 * to its name and message counts.
 */
package kd.bos.eye.api.mq.rabbit.processor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.eye.api.mq.rabbit.Action;
import kd.bos.eye.api.mq.rabbit.RabbitmqAction;
import kd.bos.eye.api.mq.rabbit.action.RabbitmqVhostsAction;

@Action(RabbitmqVhostsAction.class)
public class RabbitmqVhostsActionProcessor extends AbstractRabbitmqActionProcessor {

	@Override
	String getApi(RabbitmqAction mqAction) {
		return "/api/vhosts";
	}

	@Override
	String buildJson(String result) {

		// The reply is parsed as a JSON array; each element is rebuilt with messages as total,
		// messages_ready as ready and messages_unacknowledged as unacknowledged, and the result is
		// a plain array without the paging fields the queue listing adds.
		JSONArray sourceArray = JSONArray.parseArray(result);
		JSONArray nArray = new JSONArray();
		for (int i = 0; i < sourceArray.size(); i++) {
			JSONObject sobject = (JSONObject) sourceArray.get(i);
			String vhostName = sobject.getString("name");
			String total = sobject.getString("messages");
			String messages_ready = sobject.getString("messages_ready");
			String messages_unacknowledged = sobject.getString("messages_unacknowledged");
			JSONObject nobject = new JSONObject();
			nobject.put("name", vhostName);
			nobject.put("total", total);
			nobject.put("ready", messages_ready);
			nobject.put("unacknowledged", messages_unacknowledged);
			nArray.add(nobject);
		}

		return nArray.toJSONString();

	}

}
