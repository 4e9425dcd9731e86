#import "ActorScript.h"
LIBRARYIMPORTS

// Behaviour made from blocks.
@interface CLASSNAME : ActorScript
{
ATTRIBUTES
}
@end

@implementation CLASSNAME

- (id)initWithActor:(Actor*)a scene:(Scene*)s
{
	self = [super initWithActor:a scene:s];
	return self;
}

- (void)init2
{
EVENTS
}

CONTENTS

- (void)forwardMessage:(NSString*)msg
{
MESSAGES
}

@end
